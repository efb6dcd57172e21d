/*
 * Describes a federated login option: button text, icon URL, numeric id, name and a flag saying
 * whether it opens in an external browser. All values are read-only through getters.
 */
package seltavan.app.model.jsonclasses;

public class FederatedLoginProvider extends BaseJsonClass
{



    private String ButtonText;


    private String IconUrl;


    private int Id;



    private String Name;


    private boolean OpenInExternalBrowser;


    public FederatedLoginProvider()
    {

    }

    public String getButtonText()
    {
        return ButtonText;
    }


    public String getIconUrl()
    {
        return IconUrl;
    }


    public int getId()
    {
        return Id;
    }



    public String getName()
    {
        return Name;
    }


    public boolean getOpenInExternalBrowser()
    {
        return OpenInExternalBrowser;
    }
}
