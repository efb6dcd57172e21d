/*
 * Lets the user pick an optional start and end date-time for a course bulletin and returns them as
 * the activity result when leaving. Each side goes from a date picker to a time picker, both shown
 * with the tag "from" or "to". The date, time and cancel callbacks choose their branch by which
 * tagged fragment is still in the fragment manager. Before each edit the current value is copied
 * into a static temp field, so a cancel or a rejected choice restores it and redraws the text view
 * and clear button. The chosen values live in static fields shared by all instances, seeded from
 * the intent or a bulletin on first resume.
 */
package seltavan.app.courses;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.utility.DatePickerFragment;
import seltavan.app.utility.TimePickerFragment;

import org.joda.time.DateTime;

public class ActivityCourseBulletinSchedule extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {

    /**
     * Keys both for the start and end DateTime extras read from the starting intent and for the
     * result extras written on back.
     */
    public static String KEY_FROM_DATETIME = "key_from_datetime";
    public static String KEY_TO_DATETIME = "key_to_datetime";

    int courseId;
    String courseName;
    CourseFeature courseFeature;
    PersonCourse personCourse;

    public static int requestCode = 1235;

    /**
     * End instant treated as open-ended: a to date equal to it is drawn with the default text and
     * no clear button.
     */
    public static long FOREVER = 253402300799000l;

    /**
     * Set on each resume and used to show every picker; being static, onDestroy only clears it
     * while it still belongs to the closing instance.
     */
    static FragmentManager fragmentManager;

    static DateTime fromDateTime;
    /**
     * Snapshot taken before an edit; the cancel and error paths copy it back into fromDateTime.
     */
    static DateTime fromDateTimeTemp;

    static DateTime toDateTime;
    static DateTime toDateTimeTemp;
    /**
     * Raised whenever the end date is set or dropped; no code here reads it.
     */
    static boolean toDateTimeWasSet;

    /**
     * Keeps later resumes from reloading dates from the intent or bulletin, which would overwrite
     * edits made on this screen.
     */
    boolean datesLoaded;

    @BindView(R.id.from_date_text_view)
    TextView fromDateTimeTextView;
    @BindView(R.id.to_date_text_view)
    TextView toDateTimeTextView;

    /**
     * Called from the error dialog's OK button to undo a rejected start date.
     */
    public static void redrawFromDateTimeAfterDismiss(ActivityCourseBulletinSchedule activityCourseBulletinSchedule){
        activityCourseBulletinSchedule.redrawFromDateTimeFromTemp();
    }

    public static void redrawToDateTimeAfterDismiss(ActivityCourseBulletinSchedule activityCourseBulletinSchedule){
        activityCourseBulletinSchedule.redrawToDateTimeFromTemp();
    }

    /**
     * Restores the start value saved before the edit and redraws it: the formatted date with a
     * clear button, or the default text with the button hidden when null.
     */
    private void redrawFromDateTimeFromTemp(){
        fromDateTime = fromDateTimeTemp;
        if (fromDateTime != null){
            fromDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this, fromDateTimeTemp));
            findViewById(R.id.from_date_clear_button).setVisibility(View.VISIBLE);
        }else {
            fromDateTimeTextView.setText(getString(R.string.course_bulletin_from_defaut_text));
            findViewById(R.id.from_date_clear_button).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same restore for the end value; a null end and a FOREVER end both show the default text.
     */
    private void redrawToDateTimeFromTemp(){
        toDateTime = toDateTimeTemp;
        if (toDateTime == null || toDateTime.isEqual(FOREVER)) {
            toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
            findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
        }else{
            toDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this, toDateTime));
            findViewById(R.id.to_date_clear_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * On OK the start value is rolled back to its snapshot, so the rejected date or time does not
     * stay selected.
     */
    private void showErrorDialogFromBeforeNow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cannot_set_from_date_before_today_message));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                redrawFromDateTimeAfterDismiss(ActivityCourseBulletinSchedule.this);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown for both end-side failures, including an end time before now; OK rolls the end value
     * back to its snapshot.
     */
    private void showErrorDialogToBeforeFrom(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cannot_set_to_date_before_from_date_message));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                redrawToDateTimeAfterDismiss(ActivityCourseBulletinSchedule.this);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // The result carries the current values, either of which may be null; setResult runs
        // before super.onBackPressed so the result is in place before the activity finishes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_FROM_DATETIME,fromDateTime);
        returnIntent.putExtra(KEY_TO_DATETIME,toDateTime);
        setResult(Activity.RESULT_OK,returnIntent);
        super.onBackPressed();
        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.toString();
        // Whichever picker was dismissed without a choice has its side restored from the snapshot;
        // "from" is checked first.
        if (getSupportFragmentManager().findFragmentByTag("from") != null){
            redrawFromDateTimeFromTemp();
        }else if (getSupportFragmentManager().findFragmentByTag("to") != null){
            redrawToDateTimeFromTemp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course_bulletin_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.activate_course_bulletin));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_course_bulletin_schedule, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Another instance may already have replaced the shared manager on its resume, so only
        // this activity's own manager is dropped.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (getSupportFragmentManager().findFragmentByTag("from") != null){
            onFromDateSet(datePicker,year,monthOfYear,dayOfMonth);
        }else if (getSupportFragmentManager().findFragmentByTag("to") != null){
            onToDateSet(datePicker,year,monthOfYear,dayOfMonth);
        }
    }

    public void onFromDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        fromDateTimeTemp = fromDateTime;
        // With no start yet, the current time supplies the time of day that withDate keeps;
        // fromDateTime is changed here, so the error path relies on the snapshot taken just above.
        if (fromDateTime == null){
            fromDateTime = DateTime.now();
        }
        // DatePicker months start at 0 and Joda months at 1: picking March gives monthOfYear 2,
        // stored as month 3.
        DateTime newTime =  fromDateTime.withDate(year, monthOfYear + 1, dayOfMonth);
        // The day is rejected only if it lies wholly in the past: at 10 March 12:00 with a kept
        // time of 09:00, picking 9 March gives 10 March 09:00, before now, so it fails; picking 10
        // March gives 11 March 09:00 and passes, leaving the exact check to the time step.
        if (newTime.plusDays(1).isBefore(DateTime.now())) {
            showErrorDialogFromBeforeNow();
        } else {
            fromDateTime = newTime;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            // The time picker opens one minute ahead of now and reuses the "from" tag, so
            // onTimeSet routes back to onFromTimeSet.
            DateTime now = DateTime.now().plusMinutes(1);
            timePickerFragment.setDateTime(now);
            timePickerFragment.show(fragmentManager, "from");
        }
    }

    public void onFromTimeSet(TimePicker view, int hour, int minute) {
        // Compares against now cut to the whole minute: at 14:30:45, a choice of 14:30 passes and
        // 14:29 fails.
        if (fromDateTime.withTime(hour, minute, 0, 0).isBefore(DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0))) {
            // get new data and try again
            showErrorDialogFromBeforeNow();
        } else {
            // success
            fromDateTime = fromDateTime.withTime(hour, minute, 0, 0);
            fromDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this, fromDateTime));
            findViewById(R.id.from_date_clear_button).setVisibility(View.VISIBLE);
            // An end not strictly after the new start is dropped rather than left invalid; a start
            // of 15:00 and an end of 15:00 clears the end.
            if (toDateTime != null){
                if (!toDateTime.isAfter(fromDateTime)){
                    toDateTime = null;
                    toDateTimeWasSet = true;
                    toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
                    findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras must be present; the dates are taken from them only on the first resume.
        courseId = getIntent().getExtras().getInt("key_course_visit_course_id");
        courseName = getIntent().getExtras().getString("key_course_name",null);
        courseFeature = (CourseFeature) getIntent().getExtras().getSerializable("key_course_features");
        personCourse = (PersonCourse) getIntent().getExtras().getSerializable("key_person_course");
        // A bulletin extra, when present, supplies the dates on first resume instead of the
        // intent's date extras.
        LightBulletin bulletin =  (LightBulletin) getIntent().getExtras().getSerializable("key_bulletin");
        if (!datesLoaded) {
            // Either value may be absent from the intent and stay null.
            fromDateTime = (DateTime) getIntent().getExtras().getSerializable(KEY_FROM_DATETIME);
            toDateTime = (DateTime) getIntent().getExtras().getSerializable(KEY_TO_DATETIME);
        }
        // After the first resume the in-memory values win; with a bulletin on first resume, its
        // active dates replace the ones just read from the intent.
        if (bulletin == null || datesLoaded){
            if (fromDateTime != null){
                fromDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this,fromDateTime));
                findViewById(R.id.from_date_clear_button).setVisibility(View.VISIBLE);
            }else{
                fromDateTimeTextView.setText(getString(R.string.course_bulletin_from_defaut_text));
            }
            if (toDateTime == null || toDateTime.isEqual(FOREVER)) {
                toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
                findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
            }else{
                toDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this,toDateTime));
                findViewById(R.id.to_date_clear_button).setVisibility(View.VISIBLE);
            }
        }else {
            if (bulletin.getActiveFromDate() != null){
                fromDateTime = bulletin.getActiveFromDate();
                fromDateTimeTemp = fromDateTime;
                fromDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this,fromDateTime));
                findViewById(R.id.from_date_clear_button).setVisibility(View.VISIBLE);
            }else{
                fromDateTimeTextView.setText(getString(R.string.course_bulletin_from_defaut_text));
            }
            // A FOREVER end from the bulletin is shown as open, and toDateTime then keeps the
            // value read from the intent.
            if (bulletin.getActiveToDate() != null && !bulletin.getActiveToDate().isEqual(FOREVER)){
                toDateTime = bulletin.getActiveToDate();
                toDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this,toDateTime));
                findViewById(R.id.to_date_clear_button).setVisibility(View.VISIBLE);
            }else{
                toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
                findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
            }
        }

        datesLoaded = true;

        // Refreshed on every resume because the picker listeners below show their dialogs through
        // this static field.
        fragmentManager = getSupportFragmentManager();

        View.OnClickListener fromClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment dateFragment = new DatePickerFragment();
                // Snapshot for cancel or rejection, taken before the picker can change anything.
                fromDateTimeTemp = fromDateTime;
                DateTime dateTime = fromDateTime;
                if (dateTime == null){
                    dateTime = DateTime.now().plusMinutes(1);
                }
                dateFragment.setRetainInstance(false);
                dateFragment.setDateTime(dateTime);
                // The floor is midnight today, so earlier days cannot be chosen; the exact start
                // time is checked later in onFromTimeSet.
                dateFragment.setMinDateTime(DateTime.now().withTimeAtStartOfDay().getMillis());

                dateFragment.show(fragmentManager, "from");
            }
        };
        findViewById(R.id.from_date_section).setOnClickListener(fromClickListener);

        View.OnClickListener toClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment dateFragment = new DatePickerFragment();
                toDateTimeTemp = toDateTime;
                dateFragment.setRetainInstance(false);
                // With no end yet the picker opens at the start date, or at today when there is no
                // start either.
                DateTime dateTime = toDateTime;
                if (dateTime == null) {
                    dateTime = fromDateTime;
                    if (dateTime == null){
                        dateTime = DateTime.now();
                    }
                }


                dateFragment.setDateTime(dateTime);
                // End days before the start's day, or before today when there is no start, cannot
                // be picked.
                dateFragment.setMinDateTime((fromDateTime == null ? DateTime.now() : fromDateTime).withTimeAtStartOfDay().getMillis());

                dateFragment.show(fragmentManager, "to");
            }
        };
        findViewById(R.id.to_date_section).setOnClickListener(toClickListener);

        findViewById(R.id.from_date_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDateTime = null;
                // Value and snapshot are both cleared so a later cancel cannot bring the old date
                // back.
                fromDateTimeTemp = null;
                fromDateTimeTextView.setText(getString(R.string.course_bulletin_from_defaut_text));
                findViewById(R.id.from_date_clear_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.from_date_section).clearFocus();
                findViewById(R.id.from_date_section).requestFocus();
                // Clearing the start also clears an end that already lies in the past; a future
                // end is kept.
                if (toDateTime != null){
                    if (toDateTime.isBeforeNow()) {
                        // a to date that already lies in the past is cleared too
                        toDateTime = null;
                        toDateTimeWasSet = true;
                        toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
                        findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        findViewById(R.id.to_date_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDateTime = null;
                toDateTimeTemp = null;
                toDateTimeWasSet = true;
                toDateTimeTextView.setText(getString(R.string.course_bulletin_to_default_text));
                findViewById(R.id.to_date_clear_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.to_date_section).clearFocus();
                findViewById(R.id.to_date_section).requestFocus();
            }
        });
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (getSupportFragmentManager().findFragmentByTag("from") != null){
            onFromTimeSet(timePicker,hour,minute);
        }else if (getSupportFragmentManager().findFragmentByTag("to") != null){
            onToTimeSet(timePicker,hour,minute);
        }
    }

    public void onToDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Snapshot for rollback; a missing end borrows the current time of day before withDate, as
        // on the start side.
        toDateTimeTemp = toDateTime;
        if (toDateTime == null){
            toDateTime = DateTime.now();
        }
        DateTime newTime =  toDateTime.withDate(year, monthOfYear + 1, dayOfMonth);
        // Rejected only when the whole picked day is before the start: with a start of 10 March
        // 09:00 and a kept time of 08:00, picking 9 March gives 10 March 08:00, before the start,
        // so it fails; picking 10 March passes and the time step decides.
        if (fromDateTime != null && newTime.plusDays(1).isBefore(fromDateTime)) {
            // get new data and try again
            showErrorDialogToBeforeFrom();
        } else {
            toDateTime = newTime;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            // The time picker opens one minute after the start, or two minutes after the end value
            // when there is no start.
            if (fromDateTime != null) {
                timePickerFragment.setDateTime(fromDateTime.plusMinutes(1));
            }else{
                timePickerFragment.setDateTime(toDateTime.plusMinutes(2));
            }
            timePickerFragment.show(fragmentManager, "to");
        }
    }

    public void onToTimeSet(TimePicker view, int hour, int minute) {
        DateTime newToDateTime = toDateTime.withTime(hour, minute, 0, 0);
        // Accepts an end that is not in the past and falls at least one minute after the start's
        // whole minute: with a start of 14:30:20.000 the bound is 14:31:00, so 14:31 passes and
        // 14:30 fails.
        if ((!newToDateTime.isBeforeNow()) && (fromDateTime == null || !newToDateTime.isBefore(fromDateTime.withSecondOfMinute(0).plusMinutes(1)))) {
            // success
            toDateTime = newToDateTime;
            toDateTimeWasSet = true;
            toDateTimeTextView.setText(DateTimeUtils.getCourseBulletinDateFormat(this, toDateTime));
            findViewById(R.id.to_date_clear_button).setVisibility(View.VISIBLE);
        } else {
            // get new data and try again
            showErrorDialogToBeforeFrom();
        }
    }
}
