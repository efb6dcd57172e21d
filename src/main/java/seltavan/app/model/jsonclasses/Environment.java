/*
 * Carries three string settings, a sites URL, a client id and a SignalR URL, readable through
 * getters; the class itself has no setter or constructor that assigns them.
 */
package seltavan.app.model.jsonclasses;

public class Environment extends BaseJsonClass
{


    private String allSitesUrl;
    private String clientId;
    private String signalRUrl;

    public Environment()
    {

    }

    public String getAllSitesUrl()
    {
        return allSitesUrl;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getSignalRUrl()
    {
        return signalRUrl;
    }
}
