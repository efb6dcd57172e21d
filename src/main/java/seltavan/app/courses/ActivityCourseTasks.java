/*
 * Shows the task list for a single course by reusing the FragmentTasks declared in the layout.
 * openThis packs the course id into the launch bundle, and onCreate reads it back and hands it to
 * the fragment. onCreate also routes the toolbar's back button through onBackPressed. onResume
 * reloads the fragment every time the screen returns to the foreground, so changes made elsewhere
 * show up.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.tasks_tab.FragmentTasks;

public class ActivityCourseTasks extends BaseActivity {
    @BindView(R.id.course_tasks_toolbar)
    Toolbar toolbar;


    public static void openThis(Context context, Integer selectedCourseId) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(selectedCourseId);
        BaseActivity.startActivityWithBundle(context, ActivityCourseTasks.class, bundle);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_tasks);
        // The fragment is found by id, so it must be declared in activity_course_tasks; this
        // lookup only works after setContentView has inflated that layout.
        FragmentTasks fragmentTasks = (FragmentTasks) getSupportFragmentManager().findFragmentById(R.id.course_tasks_fragment);
        Bundle bundle = getIntent().getExtras();

        // getExtras returns null when the intent carries no extras, so this screen depends on
        // being launched with a bundle; a missing key falls back to -1, which is passed to the
        // fragment unchanged.
        int courseId = bundle.getInt("key_course_visit_course_id", -1);
        fragmentTasks.setCourseId(courseId);

        // The toolbar's back button takes the same path as the system back key, so both play the
        // slide-out transition.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean o) {
                super.invoke(o);
                ActivityCourseTasks.this.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FragmentTasks) getSupportFragmentManager().findFragmentById(R.id.course_tasks_fragment)).refresh();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling, so the closing animation replaces the default
        // transition with a slide to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
