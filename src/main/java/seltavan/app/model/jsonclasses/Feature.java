/*
 * Models a named feature with an optional URL and nested child features, forming a tree.
 * findFeature searches that tree depth-first, and getFeatureName maps five known API names to
 * localized Android strings, falling back to the raw name for any other.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import seltavan.app.R;

public class Feature extends BaseJsonClass
{

    @SerializedName("Features")
    @Expose
    private ArrayList<Feature> features;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Url")
    @Expose
    private String url;

    /**
     * Returns the first match in pre-order, or null if none: the node itself is checked first,
     * then each child's whole subtree in list order. Example: with children A (which contains X)
     * and X, searching for X returns the X inside A. name must not be null, since equals is called
     * on it.
     */
    public Feature findFeature(String featureName)
    {
        if (this.name.equals(featureName))
        {
            return this;
        }
        else
        {
            if (this.features != null)
            {
                Iterator<Feature> iterator = this.features.iterator();

                while (iterator.hasNext())
                {
                    Feature feature = iterator.next();
                    Feature found = feature.findFeature(featureName);
                    if (found != null)
                    {
                        return found;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Maps API feature names to localized resource strings.
     */
    public String getFeatureName(Context context)
    {
        // Each branch compares the whole name exactly, so a name that differs only in case falls
        // through to the raw name.
        if (this.name.equals("Main.InstantMessages"))
        {
            return context.getString(R.string.tab_messages);
        }
        else if (this.name.equals("Main.YourStudents"))
        {
            return context.getString(R.string.feature_your_students);
        }
        else if (this.name.equals("Main.Library"))
        {
            return context.getString(R.string.feature_library);
        }
        else if (this.name.equals("Main.Profile.EditProfilePicture"))
        {
            return context.getString(R.string.feature_edit_profile_picture);
        }
        else
        {
            // Main.SiteLinks reuses the web-link element string; every name not listed is returned
            // unchanged.
            return this.name.equals("Main.SiteLinks") ? context.getString(R.string.element_type_web_link) : this.name;
        }
    }

    public ArrayList<Feature> getFeatures()
    {
        return features;
    }

    /**
     * Ignores the context and returns the raw name, unlike getFeatureName.
     */
    public String getItemName(Context context)
    {
        return this.name;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {

        return url;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
