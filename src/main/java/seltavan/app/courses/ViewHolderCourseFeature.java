/*
 * Shows one course feature as a list row with its display name and an icon chosen from the
 * feature's name. getCourseFeatureIcon maps known names to drawable resources and returns -1 for
 * any other name. setDataItem uses that value to choose between the mapped icon and a generic task
 * icon.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.model.jsonclasses.CourseFeature;

public class ViewHolderCourseFeature extends BaseViewHolder {
    @BindView(R.id.item_icon)
    ImageView icon;
    @BindView(R.id.item_title)
    TextView title;

    public ViewHolderCourseFeature(View itemView) {
        super(itemView);
    }

    /**
     * The match is exact and case-sensitive on the whole name. The status-and-follow-up parent and
     * its summary-report child share one icon, and the personal report reuses the participants
     * icon. A null name throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static int getCourseFeatureIcon(CourseFeature item) {
        switch (item.getName()) {
            case "Course.Bulletins":
                return R.drawable.course_feature_icon_bulletins;
            case "Course.Events":
                return R.drawable.course_feature_icon_events;
            case "Course.Participants":
                return R.drawable.course_feature_icon_participants;
            case "Course.Planner":
                return R.drawable.course_feature_icon_planner;
            case "Course.Resources":
                return R.drawable.course_feature_icon_resources;
            case "Course.Tasks":
                return R.drawable.course_feature_icon_tasks;
            case "Course.LatestChanges":
                return R.drawable.course_feature_icon_latestchanges;
            case "Course.StatusAndFollowUp":
            case "Course.StatusAndFollowUp.SummaryReport":
                return R.drawable.course_feature_icon_summaryreport;
            case "Course.StatusAndFollowUp.Assessments":
                return R.drawable.course_feature_icon_assesments;
            case "Course.StatusAndFollowUp.LearningObjectivesReport":
                return R.drawable.course_feature_icon_learningobjectivesreport;
            case "Course.StatusAndFollowUp.AttendanceHigherEd":
                return R.drawable.course_feature_icon_higheredattendancestatistics;
            case "Course.StatusAndFollowUp.PersonalReport":
                return R.drawable.course_feature_icon_participants;
        }
        // -1 tells the caller that no feature-specific icon exists for this name.
        return -1;
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);

        ListItemCourseFeature item = (ListItemCourseFeature) dataItem;
        CourseFeature courseFeature = item.getCourseFeature();

        title.setText(courseFeature.getItemName(getCurrentView().getContext()));
        int iconResource = ViewHolderCourseFeature.getCourseFeatureIcon(courseFeature);
        // Both branches set the feature name as the icon's content description, so a screen reader
        // announces the icon the same way whatever image it shows.
        if (iconResource != -1) {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageResource(iconResource);
            this.icon.setContentDescription(courseFeature.getItemName(getCurrentView().getContext()));
        } else {
            icon.setImageResource(R.drawable.tasks_fragment_task_icon);
            icon.setContentDescription(courseFeature.getItemName(getCurrentView().getContext()));
        }
    }
}
