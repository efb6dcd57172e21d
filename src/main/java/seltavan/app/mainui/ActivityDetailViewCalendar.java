/*
 * Shows the details of one calendar event. A caller packs either event type plus a calendar date
 * into the launch extras. Each onStart reads them back, asks CalendarService for the event's
 * details by id, and hides the content container until a result arrives. A success, or a failure
 * whose error still carries cached details, goes through createDetailsModelFromEvent and then
 * updateUI, which fill the text, colour icon, attachment lists and the attendance, description and
 * web buttons; a failure without cached data only shows a toast. The model builder also sets
 * header views directly, and updateUI reads that visibility, so the two must run in that order.
 * Every request is held in one CompositeDisposable that is disposed when the activity is
 * destroyed.
 */
package seltavan.app.mainui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;

import com.model.ConfigurationSingleton;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.calendarDetails.CalendarEventAttachmentsListView;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentBooking;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentElement;
import seltavan.app.mainui.calendarDetails.ListItemAttachmentPlan;
import seltavan.app.model.jsonclasses.AttendanceDetails;
import seltavan.app.model.jsonclasses.BaseJsonClass;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.CalendarEventDetails;
import seltavan.app.model.jsonclasses.CalendarEventV2;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class ActivityDetailViewCalendar extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_calendar_starts) TextView calendarStarts;
    @BindView(R.id.tv_calendar_ends) TextView calendarEnds;
    @BindView(R.id.tv_calendar_text) TextView calendarText;
    @BindView(R.id.tv_calendar_go_to_web) MaterialButton calendarGoToWeb;
    @BindView(R.id.tv_descriptionHeader) TextView descriptionHeader;
    @BindView(R.id.courseHeaderTextSection) LinearLayout courseHeaderTextSection;
    @BindView(R.id.cv_courseHeader) TextView courseHeader;
    @BindView(R.id.tv_courseHeaderText) TextView courseHeaderText;
    @BindView(R.id.iv_icon) ImageView icon;
    @BindView(R.id.tv_calendar_attendance) MaterialButton calendarAttendance;
    @BindView(R.id.tv_calendar_showFullDescription) Button calendarShowFullDescription;
    @BindView(R.id.lv_attachedResources) CalendarEventAttachmentsListView attachedResourcesList;
    @BindView(R.id.lv_attachedPlans) CalendarEventAttachmentsListView attachedPlansList;
    @BindView(R.id.lv_attachedBookings) CalendarEventAttachmentsListView attachedBookingsList;
    @BindView(R.id.container) LinearLayout container;

    /**
     * Extras key for the event; it holds either a CalendarEventCourse or a CalendarEventV2, and
     * onStart tells them apart by type.
     */
    private static final String KEY_DATA = "key_data";
    /**
     * Extras key for the date the calendar was showing; onStart falls back to the current time
     * when it is absent.
     */
    private static final String KEY_DATA_OPEN_DATE = "key_data_open_date";
    /**
     * Collects every details request so onDestroy can cancel the ones still pending in one call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Launches the screen for a course event through the base class helper, passing the optional
     * course id together with the event and calendar date.
     */
    public static void openThis(Context context, @Nullable Integer currentCourseId, CalendarEventCourse event, DateTime calendarOpenDate) {
        Bundle data = BaseActivity.initializeBundleForActivity(currentCourseId);
        data.putSerializable(KEY_DATA, event);
        data.putSerializable(KEY_DATA_OPEN_DATE, calendarOpenDate);
        BaseActivity.startActivityWithBundle(context, ActivityDetailViewCalendar.class, data);
    }

    /**
     * Same payload as the course overload, but for a CalendarEventV2, and started through the
     * private Intent helper below.
     */
    public static void openThis(Context context, @Nullable Integer currentCourseId, CalendarEventV2 event, DateTime calendarOpenDate) {
        Bundle data = BaseActivity.initializeBundleForActivity(currentCourseId);
        data.putSerializable(KEY_DATA, event);
        data.putSerializable(KEY_DATA_OPEN_DATE, calendarOpenDate);
        openThis(context, data);
    }

    /**
     * Variant without a course id: the bundle starts empty, so the later web-view launches find no
     * course id in the extras and pass -1.
     */
    public static void openThis(Context context, CalendarEventV2 event, DateTime calendarOpenDate) {
        Bundle data = new Bundle();
        data.putSerializable(KEY_DATA, event);
        data.putSerializable(KEY_DATA_OPEN_DATE, calendarOpenDate);
        openThis(context, data);
    }

    /**
     * Copies the prepared bundle into an explicit Intent for this activity and starts it from the
     * given context.
     */
    private static void openThis(Context context, Bundle data) {
        Intent intent = new Intent(context, ActivityDetailViewCalendar.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }




    //region Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view_calendar);

        // Routes the toolbar back button through onBackPressed, so it gets the same slide-down
        // exit animation as the system back key.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(@NotNull Boolean value) {
                super.invoke(value);
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests so their callbacks no longer update views after the
        // activity is gone.
        compositeDisposable.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
        CalendarEventV2 calendarEventV2Bundle = null;
        // Loading runs in onStart rather than onCreate, so the details are fetched again each time
        // the screen becomes visible.
        BaseJsonClass calendarEventV2BundleGeneric = (BaseJsonClass)getIntent().getExtras().getSerializable(KEY_DATA);
        DateTime calendarOpenDate = (DateTime)getIntent().getExtras().getSerializable(KEY_DATA_OPEN_DATE);
        // A missing date defaults to now, so the web button then opens the schedule on the current
        // day.
        if(calendarOpenDate == null)
            calendarOpenDate = new DateTime();

        // The two event classes keep their id under different getters, so each is cast and loaded
        // separately; a payload of any other type loads nothing.
        if(calendarEventV2BundleGeneric instanceof CalendarEventV2) {
            calendarEventV2Bundle = (CalendarEventV2) calendarEventV2BundleGeneric;
            loadCalendarDetailsFromAPI(calendarEventV2Bundle.getEventId(), calendarOpenDate);
        }
        if(calendarEventV2BundleGeneric instanceof CalendarEventCourse) {
            CalendarEventCourse calendarEventCourse = (CalendarEventCourse) calendarEventV2BundleGeneric;
            loadCalendarDetailsFromAPI(calendarEventCourse.getId(), calendarOpenDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setAnalyticsScreenNameAndSend("Calendar-Detail-View");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super finishes the activity, so the screen slides down over a still
        // background.
        getActivity().overridePendingTransition(R.anim.still, R.anim.slide_down);
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies no creation extras to view model factories.
        return CreationExtras.Empty.INSTANCE;
    }

    //endregion Override



    //region Loading calendar event details

    /**
     * Loads calendar event description from API
     * updateUI is called when response is successful.
     */
    private void loadCalendarDetailsFromAPI(Integer eventId, DateTime calendarOpenOnDate){
        // Stays hidden until updateUI shows it again, so half-filled details are never visible;
        // after a failure with no cached data it remains hidden.
        container.setVisibility(View.GONE);
        CalendarService service = RetrofitSingleton.getAuth().create(CalendarService.class);
        Disposable d = service.getSingleEventDetails(eventId).subscribe(
                calendarEventDetails -> handleLoadDetailsSuccess(calendarOpenOnDate, calendarEventDetails),
                throwable -> handleLoadDetailsError(calendarOpenOnDate, throwable)
        );
        // Registered so onDestroy can dispose it.
        compositeDisposable.add(d);
    }

    private void handleLoadDetailsSuccess(DateTime openCalendarOnThisDate, CalendarEventDetails calendarEventDetails)  throws Exception {
        gotCalendarEventDetails(calendarEventDetails, openCalendarOnThisDate);
    }

    private void handleLoadDetailsError(DateTime calendarOpenOnDate, Throwable throwable) throws Exception {
        // A connectivity failure may still carry a cached copy of the details; when it does, the
        // screen is filled from that copy exactly as on success.
        CalendarEventDetails calendarEventDetails = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(CalendarEventDetails.class, throwable);
        if(calendarEventDetails != null){
            gotCalendarEventDetails(calendarEventDetails, calendarOpenOnDate);
        }else{
            Toast.makeText(this, getString(R.string.global_no_connection_data), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion



    /**
     * Start updating UI.
     * Updates the toolbar, certain buttons and diverse data.
     */
    private void gotCalendarEventDetails(CalendarEventDetails eventDetails, @NonNull DateTime calendarOpenOnDate) {
        // The model is built first because that step also sets the header views whose visibility
        // updateUI checks.
        EventDetailsModel eventDetailsModel = createDetailsModelFromEvent(eventDetails, calendarOpenOnDate);
        updateUI(eventDetailsModel);
    }

    private void updateUI(EventDetailsModel model){
        container.setVisibility(View.VISIBLE);
        setTitle(model.getEventTitle());
        toolbar.setTitleText(model.getEventTitle());

        // Only filled when createDetailsModelFromEvent left the section visible; that method hides
        // it for events whose personal wording is hidden.
        if(courseHeaderTextSection.getVisibility()==View.VISIBLE){
            courseHeaderText.setText(model.getHeaderText());
        }

        // The attendance button is wired up only when the details carry an attendance page URL;
        // otherwise it keeps its layout visibility.
        if(model.getAttendanceDetails() != null && model.getAttendanceDetails().getKeepAttendancePageUrl() != null) {
            buildAttendance(model.getAttendanceDetails().getKeepAttendancePageUrl());
        }

        calendarStarts.setText(DateTimeUtils.getCalendarDetailViewDateFormatTitle(getApplicationContext(), new DateTime(model.getFromDate())));
        calendarEnds.setText(DateTimeUtils.getCalendarDetailViewDateFormatTitle(getApplicationContext(), new DateTime(model.getToDate())));
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, for
        // example anything not shaped like #RRGGBB; SRC mode replaces the icon background's pixels
        // with that colour.
        icon.getBackground().setColorFilter(Color.parseColor(model.getLocationColor()), PorterDuff.Mode.SRC);

        // True only when all three attachment arrays are empty; for example, 0 elements, 0 plans
        // and 2 bookings sum to 2, so it is false.
        boolean isNoLinks = model.getElementLinks().length
                + model.getPlanLinks().length
                + model.getBookings().length == 0;

        displayDescription(model.getEventDescription(), model.getImportDescription(), model.getHasMoreContent(), model.getEventUrl(), isNoLinks);

        attachedResourcesList.setItems(this, ListItemAttachmentElement.Companion.convert(model.getElementLinks()), getString(R.string.calendar_detail_attached_resources));
        attachedPlansList.setItems(this, ListItemAttachmentPlan.Companion.convert(model.getPlanLinks()), getString(R.string.calendar_detail_attached_planner));
        attachedBookingsList.setItems(this, ListItemAttachmentBooking.Companion.convert(model.getBookings()), getString(R.string.calendar_detail_attached_bookings));

        // The web button always appears, and it prefers the calendar's open date over the event
        // start.
        buildGoToWeb(model.getFromDate(), model.getCalendarOpenDate());
    }

    private EventDetailsModel createDetailsModelFromEvent(CalendarEventDetails eventDetails, @NonNull DateTime calendarOpenOnDate) {
        String eventTitle = eventDetails.getTitleToDisplay();
        String headerText = TextUtils.getStandardOrHigherEducationString(R.string.calendar_detail_course);
        String courseName = eventDetails.getLocationFriendlyName();
        String colorCode = eventDetails.getLocationColor();
        String eventDescription = eventDetails.getDescription();
        AttendanceDetails attendanceDetails = eventDetails.getAttendanceDetails();

        // Event type is compared ignoring case; Project only swaps the header label, while
        // Personal also replaces the title and course name.
        if(eventDetails.getEventType().equalsIgnoreCase("Project")) {
            headerText = TextUtils.getStandardOrHigherEducationString(R.string.calendar_detail_project);
        }

        if(eventDetails.getEventType().equalsIgnoreCase("Personal")) {
            // Personal events with an empty title get a fallback: the course-held text when the
            // personal word is hidden, otherwise the personal label.
            if(eventTitle.isEmpty())
            {
                if(eventDetails.getHidePersonalWordForPersonalEvent())
                    eventTitle = getString(R.string.global_course_held);
                else
                    eventTitle = getActivity().getString(R.string.W_calendar_text_personal);
                toolbar.setTitleText(eventTitle);
            }
            headerText = getActivity().getString(R.string.W_fs_d_schedule_details);
            courseName = getActivity().getString(R.string.W_calendar_text_personal);
        }

        // This flag hides the header and its text section for any event type, not only Personal
        // ones; otherwise the chosen header label is shown.
        if(eventDetails.getHidePersonalWordForPersonalEvent()){
            courseHeader.setVisibility(View.GONE);
            courseHeaderTextSection.setVisibility(View.GONE);
        }else {
            courseHeader.setText(headerText);
        }

        // Passes the possibly replaced title and course name, while the remaining fields come
        // straight from the details.
        return new EventDetailsModel(eventDetails.getFromDate(), eventDetails.getToDate(), calendarOpenOnDate, eventDescription,
                eventDetails.getImportDescription(), eventTitle, colorCode, courseName, attendanceDetails, eventDetails.getHasMoreContent(),
                eventDetails.getEventUrl(), eventDetails.getPlanLinks(), eventDetails.getBookings(), eventDetails.getElementLinks()
        );
    }

    private void displayDescription(String eventDescription, String importDescription, Boolean hasMoreContent, String eventUrlLink, boolean isNoLinks) {
        // Joins the import text and the event description with a blank line between them; trim
        // drops that separator when the import part is empty. For example, import "" and
        // description "Bring notes" give "\n\nBring notes", trimmed to "Bring notes".
        if (importDescription.isEmpty()) {
            importDescription = "";
        }
        if (!eventDescription.isEmpty()) {
            importDescription += "\n\n" + eventDescription;
        }
        String completeDescription = importDescription.trim();

        // The show-full-description button depends only on hasMoreContent, whether or not any text
        // exists.
        calendarShowFullDescription.setVisibility(hasMoreContent ? View.VISIBLE : View.GONE);
        calendarShowFullDescription.setOnClickListener(view -> handleDescriptionClick(eventUrlLink, view));


        // With no text, the text view is hidden and the description header shows only when more
        // content exists, whether or not there are attachment links.
        if (TextUtils.isNullOrEmpty(completeDescription))
        {
            if(isNoLinks) {
                descriptionHeader.setVisibility(hasMoreContent ? View.VISIBLE : View.GONE);
                calendarText.setVisibility(View.GONE);
                return;
            }

            if(hasMoreContent)
            {
                descriptionHeader.setVisibility(View.VISIBLE);
                calendarText.setVisibility(View.GONE);
            }
            else{
                descriptionHeader.setVisibility(View.GONE);
                calendarText.setVisibility(View.GONE);
            }
        } else {
            calendarText.setVisibility(View.VISIBLE);
            calendarText.setText(completeDescription);
        }
    }

    private void buildAttendance(String url){
        calendarAttendance.setVisibility(View.VISIBLE);
        calendarAttendance.setOnClickListener(view -> openAttendance(url, view));
    }

    private void buildGoToWeb(@NonNull DateTime calendarDate, DateTime calendarOpenOnDate){
        // A new listener is set on each update and captures both dates, so the most recently
        // loaded event is used.
        calendarGoToWeb.setVisibility(View.VISIBLE);
        calendarGoToWeb.setOnClickListener(view -> openScheduleOnWeb(calendarOpenOnDate, calendarDate, view));
    }

    private void handleDescriptionClick(String eventUrSLink, View view) {
        onFullDescriptionClick(eventUrSLink);
    }

    private void onFullDescriptionClick(String eventUrl){
        BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web");
        // The course id is read from the launch extras, or -1 when absent, and passed along to the
        // web view.
        ActivityWebView.openThis(this, eventUrl, getString(R.string.calendar_view_on_web_title), getIntent().getExtras().getInt("key_course_visit_course_id", -1));
    }

    private void openAttendance(String keepAttendancePageUrl, View view) {
        ActivityWebView.openThis(this, keepAttendancePageUrl, getApplicationContext().getString(R.string.calendar_view_attendance_title),
                getIntent().getExtras().getInt("key_course_visit_course_id", -1));
    }

    private void openScheduleOnWeb(DateTime calendarOpenOnDate, DateTime calendarDate, View view){
        String openThisURL;
        // Both branches build the same Schedule.aspx day-view URL on the configured base site and
        // differ only in which date fills the Date parameter, formatted as year-month-day.
        if ( calendarOpenOnDate != null) {
            openThisURL = MessageFormat.format("{0}/Calendar/Schedule.aspx?View=Day&Date={1}",
                    ConfigurationSingleton.getInstance().getBaseSiteUrl(), calendarOpenOnDate.toString("yyyy-MM-dd"));
        } else {
            DateTime date = new DateTime(calendarDate);
            openThisURL = MessageFormat.format("{0}/Calendar/Schedule.aspx?View=Day&Date={1}",
                    ConfigurationSingleton.getInstance().getBaseSiteUrl(), date.toString("yyyy-MM-dd"));
        }
        BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web");
        ActivityWebView.openThis(this, openThisURL, getApplicationContext().getString(R.string.calendar_view_on_web_title),
                getIntent().getExtras().getInt("key_course_visit_course_id", -1));
    }

}
