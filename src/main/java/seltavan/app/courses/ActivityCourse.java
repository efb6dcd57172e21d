/*
 * Shows the feature list for one course and opens the matching screen when a feature is tapped.
 * onCreate reads the CourseFeature tree and the PersonCourse from the extras that openThis stores.
 * It lists bulletins and latest changes first, then each other direct child feature whose name is
 * not yet listed, and gives every row a listener that reaches courseClicked through
 * handleCourseClicked. courseClicked matches the tapped feature's name against fixed keys, starts
 * the matching screen with the course id from the extras, and sends an analytics screen name.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.Toolbar;
import seltavan.app.model.jsonclasses.CourseFeature;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.utility.Log;

import java.util.ArrayList;

public class ActivityCourse extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.baseRecycleView)
    BaseRecycleView baseRecycleView;

    /**
     * Picks the destination from c's name alone; courseFeatures is passed on only to the bulletins
     * screen. The ifs are separate, but their keys are distinct strings, so at most one screen
     * opens for a given name.
     */
    private void courseClicked(final CourseFeature courseFeatures, CourseFeature c, PersonCourse personCourse) {
        String featureName = c.getName();

        if (featureName.equals("Course.Bulletins")) {
            // getInt returns -1 when the extra is missing, and the result is boxed into an Integer
            // for the open calls. The listeners that call this are attached only after onCreate
            // has found the extras non-null.
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            ActivityCourseBulletins.openThis(this, myCourseId, personCourse.getTitle(), personCourse, courseFeatures, ActivityCourseBulletins.LightBulletinTimePeriod.Current);
            setAnalyticsScreenNameAndSend("Course-Bulletins");
        }
        if (featureName.equals("Course.LatestChanges")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            ActivityCourseLatestChanges.openThis(ActivityCourse.this, myCourseId);
            setAnalyticsScreenNameAndSend("Course-Latest-changes");
        }
        if (featureName.equals("Course.Events")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            ActivityCourseEvents.openThis(ActivityCourse.this, myCourseId, personCourse.getTitle());
            setAnalyticsScreenNameAndSend("Course-Events");
        }
        if (featureName.equals("Course.Tasks")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            ActivityCourseTasks.openThis(ActivityCourse.this, myCourseId);
            setAnalyticsScreenNameAndSend("Course-Tasks");
        }
        if (featureName.equals("Course.Planner")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            // Planner has no activity of its own. It loads the feature's own URL in
            // ActivityWebView under the localized planner title.
            ActivityWebView.openThis(ActivityCourse.this, c.getUrl(), getString(R.string.planner_title), myCourseId);
            setAnalyticsScreenNameAndSend("Course-Planner");
        }
        if (featureName.equals("Course.Resources")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            // Resources open with null in the slot before the localized title.
            ActivityCourseResources.openThis(ActivityCourse.this, myCourseId, null, getString(R.string.courses_resources));
            setAnalyticsScreenNameAndSend("Course-Resources");
        }
        if (featureName.equals("Course.StatusAndFollowUp")) {
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            // Status and follow-up receives the whole feature c, not just the course id.
            ActivityCourseStatusAndFollowUp.openThis(ActivityCourse.this, myCourseId, c);
            setAnalyticsScreenNameAndSend("Course-StatusAndFollowUp");
        }

        // Either the plain participants key or its last-visited variant opens the participants
        // screen.
        if (featureName.equals("Course.Participants") || featureName.equals("Course.Participants.LastVisitedColumnVisible")) {
            // Only the first child feature is checked. For a Course.Participants node whose first
            // child is named Course.Participants.LastVisitedColumnVisible, lastVisited becomes
            // true. A null or empty child list leaves innerFeatureName empty, so the flag then
            // depends on the outer name alone.
            String innerFeatureName = "";
            if (c.getFeatures() != null && !c.getFeatures().isEmpty())
                innerFeatureName = c.getFeatures().get(0).getName();
            boolean lastVisited = featureName.equals("Course.Participants.LastVisitedColumnVisible") || innerFeatureName.equals("Course.Participants.LastVisitedColumnVisible");
            Integer myCourseId = getIntent().getExtras().getInt("key_course_visit_course_id", -1);
            ActivityCourseParticipants.openThis(ActivityCourse.this, myCourseId, lastVisited);
            setAnalyticsScreenNameAndSend("Course-Participants");
        }
        // Applies the slide transition to the screen that was just started. It also runs when the
        // name matched no key and nothing opened.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Static entry point that every row listener built in onCreate calls; it only delegates to
     * courseClicked.
     */
    public static void handleCourseClicked(ActivityCourse activity, CourseFeature courseFeatures, CourseFeature courseFeature, PersonCourse personCourse) {
        activity.courseClicked(courseFeatures, courseFeature, personCourse);
    }


    /**
     * Treats two features as duplicates when their names are equal, whatever their other fields
     * hold. onCreate uses it to skip features already added as pinned rows and to keep only the
     * first child of a repeated name.
     */
    private boolean isCourseFeatureAlreadyInList(ArrayList<ListItemCourseFeature> courseFeatures, CourseFeature courseFeature) {
        for (ListItemCourseFeature f : courseFeatures) {
            if (f.getCourseFeature().getName().equals(courseFeature.getName()))
                return true;
        }
        return false;
    }

    /**
     * Runs the normal back handling and then a slide transition. The toolbar's back action below
     * comes through here too, so both back paths animate the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Replaces the activity's default ViewModel creation extras with CreationExtras.Empty, so any
     * factory that reads those extras finds none.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        Bundle bundle = getIntent().getExtras();
        // Without extras, onCreate only logs and returns, so the screen stays open with an empty
        // list.
        if (bundle == null) {
            Log.appError("Person course was null in ActivityCourse, failed to open.");
            return;
        }
        // Both objects come from openThis as Serializable extras. A missing key yields null and
        // leads to the same early return below.
        final CourseFeature courseFeatures = (CourseFeature)getIntent().getExtras().getSerializable("key_course_features");
        final PersonCourse personCourse = (PersonCourse)getIntent().getExtras().getSerializable("key_person_course");

        if (courseFeatures == null || personCourse == null) {
            Log.appError("Person course was null in ActivityCourse, failed to open.");
            return;
        }

        setTitle(personCourse.getTitle());
        toolbar.setTitleText(personCourse.getTitle());
        // The toolbar's back button calls the same onBackPressed as the system back, including its
        // transition.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });

        // The adapter starts empty and is filled by one setItems call at the end of onCreate.
        baseRecycleView.init(this, new BaseRecycleViewAdapter());
        baseRecycleView.addEndPagination();

        ArrayList<ListItemCourseFeature> aliListItemCourseFeature = new ArrayList<>();

        // Bulletins and latest changes are looked up first so they head the list. setName rewrites
        // each found feature's name to the exact key, so the duplicate test below and the matching
        // in courseClicked both see that key.
        final CourseFeature courseBulletinsFeature = courseFeatures.findFeature("Course.Bulletins");
        if (courseBulletinsFeature != null) {
            courseBulletinsFeature.setName("Course.Bulletins");
            ListItemCourseFeature item = new ListItemCourseFeature(courseBulletinsFeature);
            aliListItemCourseFeature.add(item);
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(final BaseViewHolder v, BaseViewHolder.ClickListenerType type, View view) {
                    super.wasClicked(v, type, view);
                    handleCourseClicked(ActivityCourse.this, courseFeatures, courseBulletinsFeature, personCourse);
                }
            });
        }

        final CourseFeature courseLatestChangesFeature = courseFeatures.findFeature("Course.LatestChanges");

        if (courseLatestChangesFeature != null) {
            courseLatestChangesFeature.setName("Course.LatestChanges");
            ListItemCourseFeature item = new ListItemCourseFeature(courseLatestChangesFeature);
            aliListItemCourseFeature.add(item);
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(final BaseViewHolder v, BaseViewHolder.ClickListenerType type, View view) {
                    super.wasClicked(v, type, view);
                    handleCourseClicked(ActivityCourse.this, courseFeatures, courseLatestChangesFeature, personCourse);
                }
            });
        }


        // Walks only the direct children of courseFeatures and skips any child whose name is
        // already listed. Example: children named Course.Events then Course.Bulletins, with
        // bulletins found above, give the rows Course.Bulletins then Course.Events.
        for (final CourseFeature courseFeature : courseFeatures.getFeatures()) {
            if (isCourseFeatureAlreadyInList(aliListItemCourseFeature, courseFeature)) continue;

            ListItemCourseFeature item = new ListItemCourseFeature(courseFeature);
            aliListItemCourseFeature.add(item);

            // The final loop variable is captured for each item, so each listener opens its own
            // feature rather than the last one in the loop.
            item.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(final BaseViewHolder v, BaseViewHolder.ClickListenerType type, View view) {
                    super.wasClicked(v, type, view);
                    handleCourseClicked(ActivityCourse.this, courseFeatures, courseFeature, personCourse);
                }
            });
        }

        // Temporary items are removed before the feature rows replace the adapter's contents, and
        // the rows keep the order in which they were built above.
        baseRecycleView.getAdapter().removeTemporaryListItems();
        baseRecycleView.getAdapter().setItems(aliListItemCourseFeature.toArray(new BaseListItem[aliListItemCourseFeature.size()]));
    }

    /**
     * Puts the feature tree and the course under the keys that onCreate reads; the course id goes
     * into the bundle through initializeBundleForActivity.
     */
    public static void openThis(Context context, CourseFeature features, PersonCourse personCourse, Integer myCourseId) {
        Bundle bundle = initializeBundleForActivity(myCourseId);
        bundle.putSerializable("key_course_features", features);
        bundle.putSerializable("key_person_course", personCourse);
        startActivityWithBundle(context, ActivityCourse.class, bundle);
    }
}
