/*
 * Connects the views of ActivityCreateEditLightBulletin's window to that activity's fields and
 * attaches four click handlers. The constructor looks up each id with ButterKnife's Utils, casts
 * the view to the field's type and assigns it, so the layout must already be set. The four
 * clickable views are also kept in fields of this class, so that unbind can later remove their
 * listeners. unbind clears everything once; a second call throws.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.mainui.ImageViewCircle;

public class ActivityCreateEditLightBulletin_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs; null here means the bindings are already
     * cleared.
     */
    private ActivityCreateEditLightBulletin target;

    /**
     * The four view fields below keep the clickable views so unbind can detach their listeners
     * without looking the ids up again.
     */
    private View view2131296353;

    private View view2131296357;

    private View view2131296369;

    private View view2131296364;

    public ActivityCreateEditLightBulletin_ViewBinding(ActivityCreateEditLightBulletin target) {
        // The decor view is the root of the whole window, so the lookups below search everything
        // setContentView has placed in it.
        this(target, target.getWindow().getDecorView());
    }

    public ActivityCreateEditLightBulletin_ViewBinding(final ActivityCreateEditLightBulletin target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType combines the lookup and the cast; the quoted description appears
        // in the exception if the id is absent or the type does not match.
        target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scrollViewContainer, "field 'scrollViewContainer'", NestedScrollView.class);
        target.bulletinEditTextContainer = Utils.castView(Utils.findRequiredView(source, R.id.bulletinEditTextContainer, "field 'bulletinEditTextContainer'"), R.id.bulletinEditTextContainer, "field 'bulletinEditTextContainer'", LinearLayout.class);
        target.bulletinEditText = Utils.castView(Utils.findRequiredView(source, R.id.bulletinEditText, "field 'bulletinEditText'"), R.id.bulletinEditText, "field 'bulletinEditText'", EditTextBackEvent.class);
        target.bulletinProfileImageView = Utils.castView(Utils.findRequiredView(source, R.id.bulletinProfileImage, "field 'bulletinProfileImageView'"), R.id.bulletinProfileImage, "field 'bulletinProfileImageView'", ImageViewCircle.class);
        target.bulletinCommentsSwitch = Utils.castView(Utils.findRequiredView(source, R.id.bulletinCommentsSwitch, "field 'bulletinCommentsSwitch'"), R.id.bulletinCommentsSwitch, "field 'bulletinCommentsSwitch'", SwitchCompat.class);
        target.bulletinAddImageIcon = Utils.castView(Utils.findRequiredView(source, R.id.bulletinAddImageIcon, "field 'bulletinAddImageIcon'"), R.id.bulletinAddImageIcon, "field 'bulletinAddImageIcon'", ImageView.class);
        target.bulletinAddResourcesIcon = Utils.castView(Utils.findRequiredView(source, R.id.bulletinAddResourcesIcon, "field 'bulletinAddResourcesIcon'"), R.id.bulletinAddResourcesIcon, "field 'bulletinAddResourcesIcon'", ImageView.class);
        target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.castView(Utils.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'", TextView.class);
        target.listOfCourseResources = Utils.castView(Utils.findRequiredView(source, R.id.list_of_course_resources, "field 'listOfCourseResources'"), R.id.list_of_course_resources, "field 'listOfCourseResources'", BaseRecycleView.class);
        target.lightBulletinImageView = Utils.castView(Utils.findRequiredView(source, R.id.bulletinImageView, "field 'lightBulletinImageView'"), R.id.bulletinImageView, "field 'lightBulletinImageView'", LightBulletinImageView.class);
        // One lookup serves both the field and the click handler, which is why the description
        // names both.
        view = Utils.findRequiredView(source, R.id.bulletinAddImageView, "field 'bulletinAddImageView' and method 'onClickBulletinAddImage'");
        target.bulletinAddImageView = Utils.castView(view, R.id.bulletinAddImageView, "field 'bulletinAddImageView'", RelativeLayout.class);
        view2131296353 = view;
        // ButterKnife's debouncing listener ignores further clicks until the current one has been
        // posted back to the main thread, so a quick double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBulletinAddImage(p0);
            }
        });
        // This button gets only a click handler; no activity field receives it.
        view = Utils.findRequiredView(source, R.id.bulletinAddResourcesButton, "method 'onClickBulletinAddResources'");
        view2131296357 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBulletinAddResources(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bulletinScheduleButton, "method 'onClickSchedule'");
        view2131296369 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSchedule(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bulletinDeleteImageButton, "method 'onClickBulletinDeleteImageButton'");
        view2131296364 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBulletinDeleteImageButton(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is taken because this.target is cleared before the activity's fields are
        // nulled.
        ActivityCreateEditLightBulletin target = this.target;
        // Unbinding twice is treated as an error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its references to the view tree.
        target.scrollViewContainer = null;
        target.bulletinEditTextContainer = null;
        target.bulletinEditText = null;
        target.bulletinProfileImageView = null;
        target.bulletinCommentsSwitch = null;
        target.bulletinAddImageIcon = null;
        target.bulletinAddResourcesIcon = null;
        target.title = null;
        target.subtitle = null;
        target.listOfCourseResources = null;
        target.lightBulletinImageView = null;
        target.bulletinAddImageView = null;

        // Each listener captures target, so it is removed before the reference is dropped;
        // otherwise the views would still reach the activity through their click handlers.
        view2131296353.setOnClickListener(null);
        view2131296353 = null;
        view2131296357.setOnClickListener(null);
        view2131296357 = null;
        view2131296369.setOnClickListener(null);
        view2131296369 = null;
        view2131296364.setOnClickListener(null);
        view2131296364 = null;
    }
}
