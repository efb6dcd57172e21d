/*
 * Represents a node in a tree of named course features, each with an optional URL and optional
 * child features. findFeature walks the tree depth first and returns the first node whose name
 * matches exactly. getItemName maps known feature keys to localized labels. For any key it does
 * not know, it logs the key and returns it unchanged.
 */
package seltavan.app.model.jsonclasses;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import seltavan.app.R;
import seltavan.app.common.TextUtils;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class CourseFeature extends BaseJsonClass {

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Url")
    private String url;

    /**
     * Child features; may be null, which findFeature allows for.
     */
    @Expose
    @SerializedName("Features")
    private ArrayList<CourseFeature> features;

    public CourseFeature() {
    }


    /**
     * Try to find a feature with the specific name
     * @param name
     * @return A course feature matching the searched name if found, null if not found
     */
    public CourseFeature findFeature(String name) {
        // This node is checked before its children, so when a parent and a child share a name the
        // parent is returned. this.name must not be null, or this call throws; a null search name
        // never matches.
        if (this.name.equals(name)) {
            return this;
        } else {
            if (this.features != null) {
                // Each child's whole subtree is searched before the next sibling. In A with
                // children B (holding C) and C, a search for C returns B's child.
                for (CourseFeature feature : this.features) {
                    CourseFeature found = feature.findFeature(name);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }

        // Null means no node in this subtree has the name.
        return null;
    }

    public ArrayList<CourseFeature> getFeatures() {
        return features;
    }

    /**
     * Returns the localized display name of this feature, found in the strings file
     */
    public String getItemName(Context context) {
        // Map from seltavan name to UI elements
        if (name.equals("Course.Bulletins")) {
            // Each branch compares the full dotted key exactly; a null name throws at the first
            // comparison.
            return context.getString(R.string.course_feature_bulletins);
        } else if (name.equals("Course.LatestChanges")) {
            return context.getString(R.string.course_feature_latest_changes);
        } else if (name.equals("Course.Events")) {
            return context.getString(R.string.course_feature_events);
        } else if (name.equals("Course.Tasks")) {
            return context.getString(R.string.course_feature_tasks);
        } else if (name.equals("Course.Planner")) {
            return context.getString(R.string.course_feature_planner);
        } else if (name.equals("Course.Resources")) {
            return context.getString(R.string.course_feature_resources);
        } else if (name.equals("Course.StatusAndFollowUp")) {
            return context.getString(R.string.course_feature_status_and_follow_up);
        } else if (name.equals("Course.Participants") || name.equals("Course.Participants.LastVisitedColumnVisible")) {
            // Two keys share the participants label.
            return context.getString(R.string.course_feature_participants);
        } else if (name.equals("Course.StatusAndFollowUp.Assessments")) {
            return context.getString(R.string.course_feature_assessments);
        } else if (name.equals("Course.StatusAndFollowUp.PersonalReport")) {
            return context.getString(R.string.course_feature_personal_report);
        } else if (name.equals("Course.StatusAndFollowUp.LearningObjectivesReport")) {
            // This label is resolved through TextUtils instead of the passed context.
            return TextUtils.getStandardOrHigherEducationString(R.string.course_feature_learning_objectives_report);
        } else if (name.equals("Course.StatusAndFollowUp.SummaryReport")) {
            return context.getString(R.string.course_feature_summary_report);
        } else if (name.equals("Course.StatusAndFollowUp.AttendanceHigherEd")) {
            return context.getString(R.string.course_feature_attendance);
        } else {
            // Feature name was not mapped
            Log.appError("Feature name was not mapped: " + name);
            // The raw key, such as "Course.Unknown", is logged and then shown as is, so a key with
            // no mapping still has a label.
            return name;
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Renaming changes what findFeature and getItemName match.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
