package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * The site links of the signed-in person's site.
 */
public class EntityListOfSiteLink extends BaseJsonClass {
    private ArrayList<SiteLink> EntityArray;

    public EntityListOfSiteLink() {
    }

    /**
     * Null when the answer carried no array.
     */
    public ArrayList<SiteLink> getEntityArray() {
        return EntityArray;
    }
}
