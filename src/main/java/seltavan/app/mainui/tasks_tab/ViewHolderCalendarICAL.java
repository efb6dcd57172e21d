/*
 * Binds one calendar event row: the title, a round avatar icon, and a secondary line with time and
 * location. setDataItem sets the title and builds a time string relative to the entry's day. It
 * then branches on the event type to choose the avatar drawable, the image handling and the
 * secondary text. Holders are reused, so every branch either starts or cancels an image load on
 * the icon, and a previous row's picture cannot appear late.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.mainui.ListItemCalendarICAL;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.CalendarEventV2;

public class ViewHolderCalendarICAL extends BaseViewHolder {

  public ViewHolderCalendarICAL(View itemView) {
    super(itemView);
  }

  /**
   * Loads the given layer drawable. If the event has a location colour, it tints the top layer
   * with that colour using SRC mode, which replaces the layer's pixels with the colour.
   * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
   */
  private void changeAvatarAndColorOfEvent(int layerID, CalendarEventV2 calendarEvent) {
    LayerDrawable layerDrawable = (LayerDrawable) getCurrentView().getContext().getDrawable(layerID);

    if (!TextUtils.isNullOrEmpty(calendarEvent.getLocationColor())) {
      Drawable topLayerDrawable = layerDrawable.findDrawableByLayerId(R.id.top_layer);
      topLayerDrawable.setColorFilter(Color.parseColor(calendarEvent.getLocationColor()), PorterDuff.Mode.SRC);
    }
    // dyn. set image
    icon.setImageDrawable(layerDrawable);
  }

  /**
   * Compares the entry's day with the start and end days of the event, all cut to start of day. If
   * both match, the result is the two formatted times joined by " - ". On the first day of a
   * multi-day event, the start time goes into the from string. On the last day, the end time goes
   * into the end string. On any day in between, the all-day string is used.
   */
  private String getTimeStringForStartAndEndDate(FragmentCalendar.CalendarEntry calendarEntry, CalendarEventV2 calendarEvent) {
    String eventStartTime;
    Context context = getCurrentView().getContext();
    boolean startEventDate = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEvent.getFromDate().withTimeAtStartOfDay());
    boolean endEventDate = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEvent.getToDate().withTimeAtStartOfDay());
    if (startEventDate && endEventDate) {
      //start and end on the same day, different time
      eventStartTime = DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getFromDate()) + " - " + DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getToDate());
    } else if (startEventDate) {
      //only day  - start time
      eventStartTime = context.getString(R.string.calendar_from_date_to, DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getFromDate()));
    } else if (endEventDate) {
      //only day - end time
      eventStartTime = context.getString(R.string.calendar_from_date_to_end_date, DateTimeUtils.getEventStartTimeFormat(context, calendarEvent.getToDate()));
    } else {
      //other days as continuation - all day
      eventStartTime = context.getString(R.string.week_space_day);
    }
    return eventStartTime;
  }

  private void setOtherEvent(CalendarEventV2 calendarEvent, String eventStartTime) {
    // Cancels first so that a pending profile image load from an earlier personal row does not
    // cover the avatar set next.
    ImageLoader.getInstance().cancelDisplayTask(icon);
    changeAvatarAndColorOfEvent(R.drawable.bg_calendar_item_group_avatar, calendarEvent);
    // The time and the location's friendly name are joined through the item_with_space_string
    // format.
    secondaryText.setText(getCurrentView().getContext().getString(R.string.item_with_space_string, eventStartTime, calendarEvent.getLocationFriendlyName()));
  }

  private void setPersonalEvent(CalendarEventV2 calendarEvent, String titleToDisplay, String eventStartTime) {
    // setDataItem has already set the title; this replaces it only when it is empty.
    if (titleToDisplay.isEmpty()) {
      title.setText(getCurrentView().getContext().getString(R.string.personal));
    }
    changeAvatarAndColorOfEvent(R.drawable.bg_calendar_item_personal_avatar, calendarEvent);
    secondaryText.setText(getCurrentView().getContext().getString(R.string.item_with_space_string, eventStartTime, getCurrentView().getContext().getString(R.string.personal)));
    // dyn. set image
    if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().getProfileImageUrl() != null) {
      ImageLoader.getInstance().displayImage(PersonManager.getPersonProfile().getProfileImageUrl(), icon, BitmapUtils.getDefaultMessageDisplayOptions());
    } else {
      ImageLoader.getInstance().cancelDisplayTask(icon);
    }
  }

  private void setPersonalImportedEvent(CalendarEventV2 calendarEvent, String titleToDisplay, String eventStartTime) {
    if (titleToDisplay.isEmpty()) {
      title.setText(getCurrentView().getContext().getString(R.string.imported_event));
    }
    //in case the holder was previously used for an event that had an image
    ImageLoader.getInstance().cancelDisplayTask(icon);
    changeAvatarAndColorOfEvent(R.drawable.bg_calendar_item_group_avatar, calendarEvent);
    // Imported personal events show only the time, with no location and no personal word.
    secondaryText.setText(eventStartTime);
  }

  private void setProjectEvent(CalendarEventV2 calendarEvent, String eventStartTime) {
    ImageLoader.getInstance().cancelDisplayTask(icon);
    // Same pattern as setOtherEvent, but with the project avatar drawable.
    changeAvatarAndColorOfEvent(R.drawable.bg_calendar_item_project_avatar, calendarEvent);
    secondaryText.setText(getCurrentView().getContext().getString(R.string.item_with_space_string, eventStartTime, calendarEvent.getLocationFriendlyName()));
  }

  @BindView(R.id.icon)
  ImageViewCircle icon;

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.secondary_text)
  TextView secondaryText;

  @Override
  public void setDataItem(BaseListItem dataItem) {
    super.setDataItem(dataItem);
    ListItemCalendarICAL listItemCalendarICAL = (ListItemCalendarICAL) dataItem;
    CalendarEventV2 calendarEvent = listItemCalendarICAL.getCalendarEvent();
    String titleToDisplay = calendarEvent.getTitleToDisplay();
    // Set before branching; the personal branches may overwrite it when it is empty.
    title.setText(titleToDisplay);
    String eventStartTime = getTimeStringForStartAndEndDate(listItemCalendarICAL.getCalendarEntry(), calendarEvent);

    // Type names are compared ignoring case. Personal events with the hide flag take the imported
    // variant. Any type other than Personal or Project falls into setOtherEvent.
    if (calendarEvent.getEventType().equalsIgnoreCase("Personal")) {
      if (calendarEvent.getHidePersonalWordForPersonalEvent()) {
        setPersonalImportedEvent(calendarEvent, titleToDisplay, eventStartTime);
      } else {
        setPersonalEvent(calendarEvent, titleToDisplay, eventStartTime);
      }
    } else if (calendarEvent.getEventType().equalsIgnoreCase("Project")) {
      setProjectEvent(calendarEvent, eventStartTime);
    } else {
      setOtherEvent(calendarEvent, eventStartTime);
    }
  }
}
