/*
 * Holds a localization key and the ordered argument strings that go with it.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LocalizedText extends BaseJsonClass {
    private ArrayList<String> LocalizedArgs;
    private String LocalizedKey;

    public ArrayList<String> getLocalizedArgs() {
        return LocalizedArgs;
    }

    public String getLocalizedKey() {
        return LocalizedKey;
    }
}
