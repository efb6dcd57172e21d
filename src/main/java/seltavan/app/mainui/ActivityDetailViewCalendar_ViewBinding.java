/*
 * Connects the activity's view fields to the views of its layout and clears them again. The
 * constructor looks up each id in the source view, by default the window's decor view, and casts
 * the result into the matching field, so it must run after the layout is set. unbind drops the
 * target reference first and then nulls every field; a second call finds no target and throws. The
 * fields it fills, and their types, have to match both the activity's field declarations and the
 * layout's ids.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;

import seltavan.app.R;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.calendarDetails.CalendarEventAttachmentsListView;

public class ActivityDetailViewCalendar_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is null after unbind, which is how a repeated unbind
   * is detected.
   */
  private ActivityDetailViewCalendar target;

  @UiThread
  public ActivityDetailViewCalendar_ViewBinding(ActivityDetailViewCalendar target) {
    // Uses the decor view as the search root, so an id anywhere in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDetailViewCalendar_ViewBinding(ActivityDetailViewCalendar target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes the library throw,
    // with the quoted field name in its message. A layout change that drops or retypes one of
    // these views therefore fails here at once rather than later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.calendarStarts = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_starts, "field 'calendarStarts'"), R.id.tv_calendar_starts, "field 'calendarStarts'", TextView.class);
    target.calendarEnds = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_ends, "field 'calendarEnds'"), R.id.tv_calendar_ends, "field 'calendarEnds'", TextView.class);
    target.calendarText = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_text, "field 'calendarText'"), R.id.tv_calendar_text, "field 'calendarText'", TextView.class);
    target.calendarGoToWeb = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_go_to_web, "field 'calendarGoToWeb'"), R.id.tv_calendar_go_to_web, "field 'calendarGoToWeb'", MaterialButton.class);
    target.descriptionHeader = Utils.castView(Utils.findRequiredView(source, R.id.tv_descriptionHeader, "field 'descriptionHeader'"), R.id.tv_descriptionHeader, "field 'descriptionHeader'", TextView.class);
    target.courseHeaderTextSection = Utils.castView(Utils.findRequiredView(source, R.id.courseHeaderTextSection, "field 'courseHeaderTextSection'"), R.id.courseHeaderTextSection, "field 'courseHeaderTextSection'", LinearLayout.class);
    target.courseHeader = Utils.castView(Utils.findRequiredView(source, R.id.cv_courseHeader, "field 'courseHeader'"), R.id.cv_courseHeader, "field 'courseHeader'", TextView.class);
    target.courseHeaderText = Utils.castView(Utils.findRequiredView(source, R.id.tv_courseHeaderText, "field 'courseHeaderText'"), R.id.tv_courseHeaderText, "field 'courseHeaderText'", TextView.class);
    target.icon = Utils.castView(Utils.findRequiredView(source, R.id.iv_icon, "field 'icon'"), R.id.iv_icon, "field 'icon'", ImageView.class);
    target.calendarAttendance = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_attendance, "field 'calendarAttendance'"), R.id.tv_calendar_attendance, "field 'calendarAttendance'", MaterialButton.class);
    target.calendarShowFullDescription = Utils.castView(Utils.findRequiredView(source, R.id.tv_calendar_showFullDescription, "field 'calendarShowFullDescription'"), R.id.tv_calendar_showFullDescription, "field 'calendarShowFullDescription'", Button.class);
    target.attachedResourcesList = Utils.castView(Utils.findRequiredView(source, R.id.lv_attachedResources, "field 'attachedResourcesList'"), R.id.lv_attachedResources, "field 'attachedResourcesList'", CalendarEventAttachmentsListView.class);
    target.attachedPlansList = Utils.castView(Utils.findRequiredView(source, R.id.lv_attachedPlans, "field 'attachedPlansList'"), R.id.lv_attachedPlans, "field 'attachedPlansList'", CalendarEventAttachmentsListView.class);
    target.attachedBookingsList = Utils.castView(Utils.findRequiredView(source, R.id.lv_attachedBookings, "field 'attachedBookingsList'"), R.id.lv_attachedBookings, "field 'attachedBookingsList'", CalendarEventAttachmentsListView.class);
    target.container = Utils.castView(Utils.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDetailViewCalendar target = this.target;
    // A second call throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to these views even if the activity
    // object stays alive.
    target.toolbar = null;
    target.calendarStarts = null;
    target.calendarEnds = null;
    target.calendarText = null;
    target.calendarGoToWeb = null;
    target.descriptionHeader = null;
    target.courseHeaderTextSection = null;
    target.courseHeader = null;
    target.courseHeaderText = null;
    target.icon = null;
    target.calendarAttendance = null;
    target.calendarShowFullDescription = null;
    target.attachedResourcesList = null;
    target.attachedPlansList = null;
    target.attachedBookingsList = null;
    target.container = null;
  }
}
