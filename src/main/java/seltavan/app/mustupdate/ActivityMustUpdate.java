package seltavan.app.mustupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;

/**
 * Shown when the server says this version can no longer be used. It is started with a cleared
 * task, so nothing of the app lies below it; its only way on is the store listing.
 */
public class ActivityMustUpdate extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_update);
        findViewById(R.id.must_update_button).setOnClickListener(view -> onInitViewClick(this, view));
    }

    @Override
    public void onResume() {
        super.onResume();
        setAnalyticsScreenNameAndSend("Must-update");
    }

    /**
     * Opens the app's store listing, in the store app when there is one, else on the web.
     */
    public static void onInitViewClick(ActivityMustUpdate activity, View view) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
