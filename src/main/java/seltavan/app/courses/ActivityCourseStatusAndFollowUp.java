/*
 * Shows the sub-features of one CourseFeature, passed serialized in the intent, as a fixed list
 * with no network request. Each row opens its feature's URL in a web view with the feature's name
 * as title, and back closes the screen with a slide to the right.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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

import java.util.ArrayList;

public class ActivityCourseStatusAndFollowUp extends BaseActivity {
    private static final String KEY_STATUS_AND_FOLLOWUP_DATA = "key_status_and_follow_up_data";
    @BindView(R.id.status_and_follow_up_toolbar) Toolbar toolbar;
    @BindView(R.id.recycle_view) BaseRecycleView baseRecycleView;
    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_header);
        // Expects the extra set by openThis; a missing extra gives null and the loop below throws.
        final CourseFeature courseFeature = (CourseFeature) getIntent().getSerializableExtra(KEY_STATUS_AND_FOLLOWUP_DATA);
        baseRecycleView.init(ActivityCourseStatusAndFollowUp.this, new BaseRecycleViewAdapter());
        ArrayList<BaseListItem> listItems = new ArrayList<>();
        for (CourseFeature item : courseFeature.getFeatures()) {
            BaseListItem listItemCourseFeature = new ListItemCourseFeature(item);
            listItems.add(listItemCourseFeature);
            listItemCourseFeature.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override public void wasClicked (BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                    super.wasClicked(baseViewHolder, clickListenerType, view);
                    ActivityWebView.openThis(ActivityCourseStatusAndFollowUp.this,
                                             item.getUrl(),
                                             item.getItemName(getActivity()),
                                             getIntent().getExtras().getInt("key_course_visit_course_id", -1));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }
        // Temporary rows are removed before the real items are set, so only the feature rows
        // remain in the adapter.
        baseRecycleView.getAdapter().removeTemporaryListItems();
        baseRecycleView.getAdapter().setItems(listItems.toArray(new BaseListItem[listItems.size()]));
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override public void invoke (Boolean aBoolean) {
                super.invoke(aBoolean);
                ActivityCourseStatusAndFollowUp.this.onBackPressed();
            }
        });
    }
    @Override public void onBackPressed () {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    /**
     * courseFeature is stored as a Serializable extra, so it and its sub-features must be
     * serializable for the launch to succeed.
     */
    public static void openThis (Context context, Integer courseId, CourseFeature courseFeature) {
        Bundle bundle = initializeBundleForActivity(courseId);
        bundle.putSerializable(KEY_STATUS_AND_FOLLOWUP_DATA, courseFeature);
        startActivityWithBundle(context, ActivityCourseStatusAndFollowUp.class, bundle);
    }
}
