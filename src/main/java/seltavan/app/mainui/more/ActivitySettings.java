package seltavan.app.mainui.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.ProfilePictureChanger;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.model.PreferencesController;

/**
 * Settings screen opened from the left navigation drawer. Its rows are bound by
 * ActivitySettings_ViewBinding and lead to the push notification and calendar settings, the
 * profile picture chooser, the dark mode choice and the privacy statement.
 */
public class ActivitySettings extends BaseActivity
{
    /**
     * The dark mode choices in the order of R.array.settings_dark_mode_options.
     */
    private static final int[] DARK_MODE_OPTIONS = {
        PreferencesController.DARKTHEME_MODE_FOLLOW_SYSTEM,
        PreferencesController.DARKTHEME_MODE_ALWAYS_OFF,
        PreferencesController.DARKTHEME_MODE_ALWAYS_ON
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setAnalyticsScreenNameAndSend(Constants.SCREEN_SETTINGS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture chooser and cropper started by editProfilePicture report back here.
        ProfilePictureChanger.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void goToPushNotificationSettings()
    {
        startActivity(new Intent(this, ActivityPushNotificationSettings.class));
        sendActionEventAnalytics(Constants.EVENT_OPEN_PUSH_NOTIFICATION_SETTINGS);
    }

    public void editProfilePicture()
    {
        ProfilePictureChanger.getInstance().openPictureDialogChooser(this);
        sendActionEventAnalytics(Constants.EVENT_OPEN_PROFILE_PICTURE);
    }

    public void goToCalendarSettings()
    {
        startActivity(new Intent(this, ActivityCalendarSettings.class));
        sendActionEventAnalytics(Constants.EVENT_OPEN_CALENDAR_SETTINGS);
    }

    /**
     * Offers the dark mode choices with the stored one checked. A choice is stored and applied at
     * once; cancel keeps the stored mode.
     */
    public void darkModeSettings()
    {
        int checkedOption = 0;
        for (int i = 0; i < DARK_MODE_OPTIONS.length; i++)
        {
            if (DARK_MODE_OPTIONS[i] == PreferencesController.getInstance().getDarkThemeMode())
            {
                checkedOption = i;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_dark_mode)
                .setSingleChoiceItems(R.array.settings_dark_mode_options, checkedOption, ActivitySettings::onDarkModeOptionSelected)
                .setNegativeButton(R.string.main_ui_cancel, ActivitySettings::onDarkModeOptionIgnored)
                .show();
    }

    public void goToTermsAndPrivacy()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SELTAVAN_PRIVACY_STATEMENT_URL));
        startActivity(intent);
        sendActionEventAnalytics(Constants.EVENT_VIEW_TERMS_AND_PRIVACY);
    }

    /**
     * Stores and applies the dark mode at the tapped position, then closes the dialog.
     */
    public static void onDarkModeOptionSelected(DialogInterface dialog, int which)
    {
        PreferencesController.getInstance().setDarkThemeMode(DARK_MODE_OPTIONS[which]);
        ThemeUtilsKt.setDarkMode(DARK_MODE_OPTIONS[which]);
        dialog.dismiss();
    }

    public static void onDarkModeOptionIgnored(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
