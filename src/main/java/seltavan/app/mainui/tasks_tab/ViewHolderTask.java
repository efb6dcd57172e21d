/*
 * Binds a task row: title, an optional homework tag, a secondary line with the deadline and
 * location, and an icon from a URL. A short click opens the task's page in an in-app web view. The
 * deadline format depends on the section stored in the ListItemTask. The bound task is captured by
 * the click listener, so each bind installs a listener for that task.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;

import com.model.ConfigurationSingleton;

import java.util.Locale;

import org.joda.time.DateTime;

public class ViewHolderTask extends BaseViewHolder {

  @BindView(R.id.icon)
  ImageView taskLeftImage;

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.secondary_text)
  TextView secondaryText;

  @BindView(R.id.homework_tag)
  TextView homework;

  public ViewHolderTask(View itemView) {
    super(itemView);
  }

  /**
   * THIS_WEEK and NEXT_WEEK show the deadline's weekday name in the default locale with its first
   * letter capitalised, for example a Friday deadline shows as Friday. Every other section,
   * including null, uses the pattern "d MMM yyyy": the day without padding, the short month name
   * and the four-digit year.
   */
  private String formattedDateForSection(DateTime deadlineForTask, GroupListsViaTimeWithHeadersUtility.SectionType sectionType) {
    String formattedDate;
    if (sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.THIS_WEEK
        || sectionType == GroupListsViaTimeWithHeadersUtility.SectionType.NEXT_WEEK) {
      formattedDate = TextUtils.capitalize(deadlineForTask.dayOfWeek().getAsText(Locale.getDefault()));
    } else {
      formattedDate = deadlineForTask.toString("d MMM yyyy");
    }
    return formattedDate;
  }

  @Override
  public void setDataItem(BaseListItem dataItem) {
    super.setDataItem(dataItem);
    ListItemTask listItemTask = (ListItemTask) dataItem;
    Context context = secondaryText.getContext();

    final Task task = listItemTask.getTask();
    // title
    title.setText(task.getTitle());

    // The tag is shown or hidden on every bind because holders are reused for both kinds of task.
    if (task.isHomework()) {
      homework.setVisibility(View.VISIBLE);
      homework.setText(TextUtils.getStandardOrHigherEducationString(R.string.homeworkTag));
      homework.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.newTasks_homework));
    } else {
      homework.setVisibility(View.GONE);
    }

    // secondary text item
    if (task.getDeadline() == null) {
      // show the location name from course
      secondaryText.setText(task.getLocationFriendlyName());
      secondaryText.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.newTasks_course) + task.getLocationFriendlyName());
    } else {
      //Deadline Tasks
      String formattedDate = formattedDateForSection(task.getDeadline(), listItemTask.getSectionType());
      // The spoken description is built from the bare date before formattedDate is reused below.
      // It always includes the course word and location name, even when the visible text shows
      // only the date.
      secondaryText.setContentDescription(context.getString(R.string.deadline_task_string, formattedDate) + TextUtils.getStandardOrHigherEducationString(R.string.newTasks_course) + " " + task.getLocationFriendlyName());
      if (TextUtils.isNullOrEmpty(task.getLocationFriendlyName())) {
        secondaryText.setText(formattedDate);
      } else {
        // For a non-empty location, the visible text becomes the date and location joined by
        // item_with_space_string.
        formattedDate = getCurrentView().getResources().getString(R.string.item_with_space_string, formattedDate, task.getLocationFriendlyName());
        secondaryText.setText(formattedDate);
      }
    }

    //IMAGE (load site image)
    taskLeftImage.setImageResource(0); // if re-use we must reset the view image
    ImageLoader.getInstance().displayImage(task.getIconUrl(), taskLeftImage, BitmapUtils.getDefaultDisplayOptions());

    // The secondary line is hidden when its final text is empty, for example a task with no
    // deadline and no location name.
    if (TextUtils.isNullOrEmpty(secondaryText.getText().toString())) {
      secondaryText.setVisibility(View.GONE);
    } else {
      secondaryText.setVisibility(View.VISIBLE);
    }

    setViewClickListener(new ViewClickListener() {
      @Override
      public void wasClicked(final BaseViewHolder view, ClickListenerType clickListenerType, View v) {
        super.wasClicked(view, clickListenerType, v);
        if (clickListenerType == ClickListenerType.SHORT_CLICK) {
          String taskUrl = null;
          // The content URL is used when present; otherwise the plain URL is used.
          if (task.getContentUrl() != null) {
            taskUrl = task.getContentUrl();
          } else {
            taskUrl = task.getUrl();
          }
          // perform the action only if URL is base URL
          ConfigurationSingleton appConfig = ConfigurationSingleton.getInstance();
          // Opens only non-empty URLs that start with the configured base site URL; other clicks
          // do nothing. The course id extra is -1 when missing, and null is passed when the
          // context is not a BaseActivity.
          if (!android.text.TextUtils.isEmpty(taskUrl) && taskUrl.startsWith(appConfig.getBaseSiteUrl())) {
            sendActionEventAnalytics(view.getCurrentView().getContext(), "Open-Task-to-web");
            ActivityWebView.openThisWithoutLoadingSpinner(getCurrentView().getContext(), taskUrl, task.getTitle(), (getCurrentView().getContext() instanceof BaseActivity) ? ((BaseActivity) getCurrentView().getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1) : null);
          }
        }
      }
    });
  }
}
