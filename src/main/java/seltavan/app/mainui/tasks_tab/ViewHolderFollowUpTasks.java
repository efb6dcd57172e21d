/*
 * Binds a follow-up task row: title, course location, a badge with the count of unopened
 * submissions, and an icon loaded from a URL. A short click opens the task in an in-app web view.
 * The views are looked up once in the constructor. setDataItem stores the current item in a field,
 * and the click listener reads it through the static getter, so a click acts on the item bound
 * last.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.TextUtils;

import com.model.ConfigurationSingleton;

public class ViewHolderFollowUpTasks extends BaseViewHolder {

  private final TextView title;
  private final TextView description;
  private final TextView numberOfSubmissions;
  private final ImageView icon;

  /**
   * The item bound last; it stays null until the first setDataItem, and the click handler checks
   * for that.
   */
  private ListItemFollowUpTask listItemFollowUpTask;

  public ViewHolderFollowUpTasks(View itemView) {
    super(itemView);
    icon = itemView.findViewById(R.id.icon);
    title = itemView.findViewById(R.id.title);
    description = itemView.findViewById(R.id.secondary_text);
    numberOfSubmissions = itemView.findViewById(R.id.number_of_submissions);
  }

  /**
   * Static accessor used by the anonymous click listener to read the holder's current item.
   */
  public static ListItemFollowUpTask getListItemFollowUpTask(ViewHolderFollowUpTasks viewHolderFollowUpTasks) {
    return viewHolderFollowUpTasks.listItemFollowUpTask;
  }

  @Override
  public void setDataItem(BaseListItem dataItem) {
    super.setDataItem(dataItem);
    final Context context = description.getContext();

    ListItemFollowUpTask listItemFollowUpTask = (ListItemFollowUpTask) dataItem;
    this.listItemFollowUpTask = listItemFollowUpTask;

    //title
    title.setText(listItemFollowUpTask.getFollowUpTask().getTitle());

    //description (location title)
    description.setText(listItemFollowUpTask.getFollowUpTask().getLocationTitle());
    // The spoken description puts the course word before the location title, so a screen reader
    // names what the text is.
    description.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.newTasks_course) + " " + listItemFollowUpTask.getFollowUpTask().getLocationTitle());

    //number of submissions (Unopened tasks)
    int countValue = listItemFollowUpTask.getFollowUpTask().getNumberOfSubmissions();
    // Zero or negative counts hide the badge. Any larger count shows text from
    // roundToNinetyNinePlus. A count of exactly 1 gets the singular description; larger counts get
    // the plural description with the same rounded text.
    if(countValue < 1){
      numberOfSubmissions.setVisibility(View.GONE);
    }else {
      numberOfSubmissions.setVisibility(View.VISIBLE);
      numberOfSubmissions.setText(TextUtils.roundToNinetyNinePlus(countValue));
      if (countValue == 1){
        numberOfSubmissions.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.unopenedTasks));
      }else{
        numberOfSubmissions.setContentDescription(TextUtils.getStandardOrHigherEducationString(R.string.unopenedTasksNumberOfTasks, TextUtils.roundToNinetyNinePlus(countValue)));
      }
    }

    //icon image
    icon.setImageResource(0); // if re-use we must reset the view image
    // The image is cleared first so a reused holder does not show the last row's icon while the
    // new one loads.
    ImageLoader.getInstance().displayImage(listItemFollowUpTask.getFollowUpTask().getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());

    // A new listener is set on every bind, replacing the one from the previous item.
    setViewClickListener(new ViewClickListener() {
      @Override
      public void wasClicked(final BaseViewHolder view, ClickListenerType clickListenerType, View v) {
        super.wasClicked(view, clickListenerType, v);
        if (clickListenerType == ClickListenerType.SHORT_CLICK) {
          final ListItemFollowUpTask dataItem = getListItemFollowUpTask(ViewHolderFollowUpTasks.this);
          if (dataItem != null) {
            String followUpTaskUrl = null;
            // The content URL is preferred, and the plain URL is used only when the content URL is
            // null.
            if (dataItem.getFollowUpTask().getContentUrl() != null) {
              followUpTaskUrl = dataItem.getFollowUpTask().getContentUrl();
            } else {
              followUpTaskUrl = dataItem.getFollowUpTask().getUrl();
            }
            // perform the action only if URL is base URL
            ConfigurationSingleton appConfig = ConfigurationSingleton.getInstance();
            // The web view opens only for a non-empty URL that starts with the configured base
            // site URL; any other click does nothing. An analytics event is sent first. The course
            // id comes from the activity intent, with -1 when the extra is missing, and null is
            // passed when the context is not a BaseActivity.
            if (!android.text.TextUtils.isEmpty(followUpTaskUrl) && followUpTaskUrl.startsWith(appConfig.getBaseSiteUrl())) {
              sendActionEventAnalytics(view.getCurrentView().getContext(), "Open-Task-to-web");
              ActivityWebView.openThisWithoutLoadingSpinner(getCurrentView().getContext(), followUpTaskUrl, dataItem.getFollowUpTask().getTitle(), (getCurrentView().getContext() instanceof BaseActivity) ? ((BaseActivity) getCurrentView().getContext()).getIntent().getIntExtra("key_course_visit_course_id", -1) : null);
            }
          }
        }
      }
    });
  }
}
