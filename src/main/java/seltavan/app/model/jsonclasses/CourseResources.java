/*
 * Pairs a paged resource list under "Resources" with a separate add-element URL; Gson leaves
 * either one null if the JSON lacks it.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CourseResources extends BaseJsonClass {

    @Expose
    @SerializedName("Resources")
    private CourseResourceList resources;
    @Expose
    @SerializedName("AddElementUrl")
    private String addElementUrl;

    public CourseResources() {
    }

    public String getAddElementUrl() {
        return addElementUrl;
    }

    public CourseResourceList getResources() {
        return resources;
    }

}
