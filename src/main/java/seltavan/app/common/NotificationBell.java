/*
 * Keeps an unread-notification badge in step across every bell view on screen, and stores the
 * count in the user preferences so it survives restarts. The static methods fetch the unseen count
 * from the backend, reset it after marking everything seen, or add to it locally. All three paths
 * end in setNotificationNumberOnAllBells, which saves the number and pushes it to each live bell
 * in the weak-reference registry. Each bell adds itself to that registry when it is built. It
 * rereads the saved count whenever it is attached to a window.
 */
package seltavan.app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.PluralsRes;

import io.reactivex.Observable;

import seltavan.app.R;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import retrofit2.Response;

public class NotificationBell extends RelativeLayout {

    public static final String KEY_NOTIFICATION_AMOUNT = "key_notification_amount";
    /**
     * Holds one count shared by every bell; each new bell resets it from preferences in init, and
     * addNotificationNumberOnAllBells adds to it, e.g. stored 3 plus 2 gives 5, shown and saved.
     */
    private static int currentNotificationNumber = 0;
    private static Pattern backendVersionPattern = Pattern.compile(".*v(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+).*", Pattern.DOTALL);
    private TextView notificationCircleNumber;
    /**
     * Holds weak references so the registry does not keep bells alive; cleared entries are pruned
     * during the next broadcast.
     */
    private static ArrayList<WeakReference<NotificationBell>> notificationsViews = new ArrayList<>();

    public NotificationBell(Context context) {
        this(context,null);
    }

    public NotificationBell(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NotificationBell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout previews run in edit mode, where preferences are not read, so init is skipped and
        // the number view stays unset.
        if (!isInEditMode()) {
            init(context);
        }
    }

    @SuppressLint("CheckResult")
    public static void markAllNotificationsAsSeen() {
        // A non-2xx reply still reaches the success callback as a Response, so
        // clearNotificationNumberOnSuccess checks the code itself.
        RetrofitSingleton.getAuth().create(NotificationService.class)
            .markAllNotificationsAsSeen()
            .subscribe(NotificationBell::clearNotificationNumberOnSuccess, NotificationBell::logMarkAllAsSeenFailure);
    }

    @SuppressLint("CheckResult")
    public static void refreshNotificationNumber() {
        getNotificationCount()
                .subscribe(NotificationBell::applyNotificationNumberString, NotificationBell::logRefreshCountFailure);
    }

    public static synchronized void addNotificationNumberOnAllBells(int amountToAdd) {
        // Synchronized on the class, like setNotificationNumberOnAllBells, so a concurrent add and
        // set cannot interleave their read and write of the shared count.
        currentNotificationNumber += amountToAdd;
        setNotificationNumberOnAllBells(currentNotificationNumber);
    }

    private static Observable<String> getNotificationCount() {
        return  RetrofitSingleton
                .getAuth()
                .create(NotificationService.class)
                .retrieveCountOfUnseenNotifications();
    }

    private void init(Context context) {
        // Keep track of views so that they all can be updated
        notificationsViews.add(new WeakReference<>(this));
        // The number view is looked up only after inflation, because it lives in the inflated
        // layout.
        View.inflate(context, R.layout.notification_bell, this);
        setFocusable(true);
        setClickable(true);

        notificationCircleNumber = findViewById(R.id.notification_circle_number);
        SharedPreferences userSettings = PreferencesController.getInstance().getUserPrefs();
        // A missing key gives 0, which setNotificationNumber shows as a hidden badge.
        currentNotificationNumber = userSettings.getInt(KEY_NOTIFICATION_AMOUNT, 0);
    }

    private void setNotificationNumber(int notificationNumber) {
        // Zero and negative counts hide the badge. INVISIBLE keeps its space in the layout.
        if (notificationNumber < 1) {
            notificationCircleNumber.setVisibility(INVISIBLE);
        } else {
            notificationCircleNumber.setVisibility(VISIBLE);
            // The rounded text serves as both the badge text and the argument of the spoken
            // description. The raw number still picks the plural form.
            String roundedUp = TextUtils.roundToNinetyNinePlus(notificationNumber);
            notificationCircleNumber.setText(roundedUp);

            @PluralsRes int contentDescriptionRes = TextUtilsKt.getPluralResourceId(notificationNumber, R.plurals.notification_bell_content_description_more_than_one, R.plurals.notification_bell_content_description_one);
            notificationCircleNumber.setContentDescription(getContext().getResources().getQuantityString(contentDescriptionRes, notificationNumber, roundedUp));
        }
    }

    private static synchronized void setNotificationNumberOnAllBells(int notificationNumber) {
        currentNotificationNumber = notificationNumber;
        SharedPreferences userSettings = PreferencesController.getInstance().getUserPrefs();
        SharedPreferences.Editor settingsEditor = userSettings.edit();
        settingsEditor.putInt(KEY_NOTIFICATION_AMOUNT, notificationNumber).apply();

        Iterator<WeakReference<NotificationBell>> weakReferenceIterator = notificationsViews.iterator();
        while (weakReferenceIterator.hasNext()) {
            WeakReference<NotificationBell> notificationBellWeakReference = weakReferenceIterator.next();
            // Pruning goes through the iterator, which avoids a ConcurrentModificationException
            // from removing entries while looping.
            if (notificationBellWeakReference.get() == null) {
                weakReferenceIterator.remove();
            }else {
                notificationBellWeakReference.get().setNotificationNumber(notificationNumber);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isInEditMode()){
            SharedPreferences userSettings = PreferencesController.getInstance().getUserPrefs();

            // apply() updates the in-memory preferences at once, so a bell attached right after a
            // broadcast reads the new count.
            setNotificationNumber(userSettings.getInt(KEY_NOTIFICATION_AMOUNT, 0));
        }

    }

    private static void logMarkAllAsSeenFailure(Throwable onError) {
        Log.appError("Failed to mark all notification as seen" + onError.getMessage());
    }

    private static void clearNotificationNumberOnSuccess(Response<?> response) {
        // On failure the badge and the saved count are left unchanged.
        if (!response.isSuccessful()) {
            Log.appError("Failed to mark all notification as seen. Code: " + response.code());
            return;
        }
        setNotificationNumberOnAllBells(0);
    }

    private static void logRefreshCountFailure(Throwable throwable) {
        Log.appError("Failed to to get count of unseen notifications. Message: " + throwable.getMessage());
    }

    private static void applyNotificationNumberString(String notificationCount) {
        // A reply that is not a plain integer throws NumberFormatException here, and nothing is
        // updated.
        setNotificationNumberOnAllBells(Integer.parseInt(notificationCount));
    }
}
