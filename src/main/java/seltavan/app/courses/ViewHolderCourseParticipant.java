/*
 * Fills a course participant row with the name, an optional last-visited line, an optional
 * completed-tasks count, and a round avatar that loads asynchronously. The item's showLastVisited
 * flag decides whether the last-visited line appears. The participant's canHaveTasks decides
 * whether the tasks line appears. Hidden views are set to GONE, so they take no space.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.CourseParticipant;

public class ViewHolderCourseParticipant extends BaseViewHolder {
    @BindView(R.id.item_icon)
    ImageViewCircle icon;
    @BindView(R.id.item_title)
    TextView name;
    @BindView(R.id.item_task_count)
    TextView completedTasks;
    @BindView(R.id.item_last_visited)
    TextView lastVisited;

    public ViewHolderCourseParticipant(View itemView) {
        super(itemView);
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);

        ListItemCourseParticipant item = (ListItemCourseParticipant) dataItem;
        CourseParticipant courseParticipant = item.getCourseParticipant();

        name.setText(courseParticipant.getFullName());

        // Each branch sets both text and visibility, because the holder can be bound again to a
        // different participant.
        if (item.showLastVisited()) {
            // A null last-visited time shows the never-visited text instead of a relative time.
            if (courseParticipant.getLastVisited() == null) {
                lastVisited.setText(getCurrentView().getContext().getString(R.string.last_visited_never));
            } else {
                lastVisited.setText(getCurrentView().getContext().getString(R.string.last_visited, DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(),
                        courseParticipant.getLastVisited().toDateTime())));
            }
            lastVisited.setVisibility(View.VISIBLE);
        } else {
            lastVisited.setText("");
            lastVisited.setVisibility(View.GONE);
        }

        // Not all participants in a course can have tasks
        if (courseParticipant.canHaveTasks()) {
            // Zero completed and zero total show the short no-tasks text and drop the content
            // description, so a screen reader reads that text. Otherwise both counts fill the
            // format strings; for example, 3 completed and 5 total fill both the visible text and
            // the spoken description.
            if (courseParticipant.getCompletedTasks() == 0 && courseParticipant.getTotalTasks() == 0) {
                completedTasks.setText(getCurrentView().getResources().getString(R.string.no_tasks_assigned_short));
                completedTasks.setContentDescription(null);
            } else {
                completedTasks.setText(String.format(getCurrentView().getResources().getString(R.string.course_participant_completed_tasks), courseParticipant.getCompletedTasks(), courseParticipant.getTotalTasks()));
                completedTasks.setContentDescription(String.format(getCurrentView().getResources().getString(R.string.course_participant_completed_tasks_description), courseParticipant.getCompletedTasks(), courseParticipant.getTotalTasks()));
            }

            completedTasks.setVisibility(View.VISIBLE);
        } else {
            completedTasks.setVisibility(View.GONE);
        }

        // Cancelling any pending load for this ImageView first means an avatar requested for an
        // earlier participant cannot appear in this row after rebinding. The placeholder is set
        // next and stays when there is no picture URL.
        ImageLoader.getInstance().cancelDisplayTask(icon);
        icon.setImageResource(R.drawable.course_feature_icon_participants);
        if (courseParticipant.getPictureUrl() != null) {
            ImageLoader.getInstance().displayImage(courseParticipant.getPictureUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }
    }
}
