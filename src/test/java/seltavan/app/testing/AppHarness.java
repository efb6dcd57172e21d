package seltavan.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionState;
import com.model.ConfigurationSingleton;
import com.yalantis.ucrop.UCropActivity;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.login.ActivityLogin;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.SignalRCoreSingleton;
import seltavan.app.messages.instant_messages.signalr.SignalRCoreHandler;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.LoginService;
import seltavan.standin.StandInServer;

import retrofit2.Retrofit;

/**
 * Base of the tests that drive the app's screens: each test gets its own stand-in server on a free
 * port, and the app is pointed at it through its own setting. Helpers wait for the main looper and
 * the network, follow the activity that a screen starts, read a screen's text and sign in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHarness {
    private static final int TIMEOUT_MS = 20000;

    protected StandInServer server;

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    /** Started intents, oldest first, that no awaitStarted has looked at yet. */
    private static final List<Intent> STARTED = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start(0);
        pointAppAt(server.url());
        // FileProvider keeps the folders it resolved once; each Robolectric test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A new app process starts on the core hub client; the handler that chose one outlives a test here
        Field handler = SignalRFallbackHandler.class.getDeclaredField("currentHandler");
        handler.setAccessible(true);
        handler.set(SignalRFallbackHandler.getInstance(), new SignalRCoreHandler());
    }

    @After
    public void stopStandIn() throws Exception {
        // The screens a test opened end as the system would end them, so that nothing they
        // registered (receivers, subscriptions) reaches into the next test.
        for (ActivityController<?> screen : SCREENS) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // finished by the app itself
            }
        }
        SCREENS.clear();
        STARTED.clear();
        // The hubs are left before the stand-in stops, as at sign-out, so that no client falls back later.
        // A core client stays connected when the app moved on to legacy, so it leaves as well. It has left
        // once its close is answered: a hub that stops first may never answer, and the client would stay
        // connected to it for a minute, into the tests that follow. A screen's settings request may start
        // a core client only after the first leave, so it is asked again until the answers are in and no
        // core client is connecting or connected.
        SignalRFallbackHandler.getInstance().disconnect();
        Field hub = SignalRCoreSingleton.class.getDeclaredField("hubConnection");
        hub.setAccessible(true);
        waitUntil(() -> {
            SignalRCoreSingleton.getInstance().disconnect();
            HubConnection client;
            try {
                client = (HubConnection) hub.get(SignalRCoreSingleton.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // What the app has asked the stand-in is answered before it stops, and the answers land
            // in this test: the main looper and the app's clients outlive a test here.
            return runningCalls() == 0 && (client == null || client.getConnectionState() == HubConnectionState.DISCONNECTED);
        });
        server.stop();
        // A Robolectric application lives for one test; the library's singleton would outlive it
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until the stand-in has answered every request that the app has sent. */
    public static void awaitAnswers() {
        waitUntil(() -> runningCalls() == 0);
    }

    private static int runningCalls() {
        int calls = 0;
        for (Retrofit retrofit : Arrays.asList(RetrofitSingleton.getAuth(), RetrofitSingleton.getNonAuth(),
                RetrofitSingleton.getNonCachingAuth(), RetrofitSingleton.getServiceAuthRetrofit())) {
            calls += retrofit == null ? 0 : ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount();
        }
        return calls;
    }

    /**
     * Sets the app's base URL setting (system preferences, "key_base_url") and loads the
     * configuration again, as a new process would. The app's singletons outlive a test in
     * Robolectric, so what they kept from the one before is dropped here.
     */
    public static void pointAppAt(String url) {
        PreferencesController.getInstance().getSystemPrefs().edit().putString("key_base_url", url).commit();
        ConfigurationSingleton.getInstance().reloadConfiguration();
        RetrofitSingleton.getInstance().init(true);
        PersonManager.getInstance().clearPersonData();
        ActivityLogin.site = null;
    }

    /** Starts the app from its launcher, as the home screen does. */
    public static ActivityAppStartingPoint launch() {
        return start(ActivityAppStartingPoint.class, Intent.makeMainActivity(
            new ComponentName(RuntimeEnvironment.getApplication(), ActivityAppStartingPoint.class)));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type));
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        SCREENS.add(screen);
        return screen.setup().get();
    }

    /** Waits until the app starts that activity, then builds it from the started intent. */
    public static <T extends Activity> T follow(Class<T> type) {
        return start(type, awaitStarted(type));
    }

    public static Intent awaitStarted(Class<?> type) {
        return awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /**
     * Waits for a started intent that matches; intents started before it are passed over, those
     * started after it stay for the next call. (Robolectric hands out the newest intent first.)
     */
    public static Intent awaitStarted(Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            List<Intent> newestFirst = new ArrayList<>();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                newestFirst.add(intent);
            }
            Collections.reverse(newestFirst);
            STARTED.addAll(newestFirst);
            while (!STARTED.isEmpty()) {
                if (matches.test(STARTED.get(0))) {
                    found[0] = STARTED.remove(0);
                    return true;
                }
                STARTED.remove(0);
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper's due work until the condition holds; answers come in on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int waited = 0; ; waited += 5) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > TIMEOUT_MS) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screen take in what arrives for a while (for a report, not for tests: they wait for a condition). */
    public static void settle(int millis) {
        int[] waited = {0};
        waitUntil(() -> (waited[0] += 5) > millis);
    }

    /** The value of one of the app's own service calls. */
    public static <T> T await(Observable<T> call) {
        List<Object> result = new ArrayList<>();
        call.subscribe(result::add, result::add);
        waitUntil(() -> !result.isEmpty());
        if (result.get(0) instanceof Throwable) {
            throw new AssertionError((Throwable) result.get(0));
        }
        @SuppressWarnings("unchecked") T value = (T) result.get(0);
        return value;
    }

    /** Waits until the activity shows a view with that id. */
    public static <V extends View> V awaitView(Activity activity, int id) {
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    public static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** The texts that a screen shows, in order (an empty field's hint too). */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that a dialog shows, in order. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts that a part of a screen shows, in order. */
    public static List<String> texts(View view) {
        // what is set is drawn at the next frame
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** Waits until a dialog shows and returns the last one shown. */
    public static Dialog awaitDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Only what is drawn counts: a shown view with a size, and text whose colour isn't transparent. */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (Color.alpha(((TextView) view).getCurrentTextColor()) > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            if (Color.alpha(((TextView) view).getCurrentHintTextColor()) > 0) {
                texts.add(((TextView) view).getHint().toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps the shown text, as a finger would: the click goes to the nearest clickable view around
     * it. A text that isn't shown yet is waited for, as the user waits to see it.
     */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text in a dialog: a button, or a row of its list. Buttons answer through the main looper. */
    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View root, String text) {
        View[] shown = {shownText(root, text)};
        try {
            if (shown[0] == null) {
                waitUntil(() -> (shown[0] = shownText(root, text)) != null);
            }
        } catch (AssertionError timedOut) {
            throw new AssertionError("No view shows \"" + text + "\" in " + texts(root));
        }
        View view = shown[0];
        while (!view.isClickable()) {
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View shownText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // as shown now, without running what is queued: an answer could redraw the screen before the tap
            List<String> shown = new ArrayList<>();
            collectTexts(view, shown);
            if (shown.contains(text)) {
                return view;
            }
        }
        return null;
    }

    /** The camera that the screen started takes the photo, and the cropper it starts next is left with OK. */
    public static void takeAndCropPicture(Activity screen, Bitmap photo) throws IOException {
        Intent camera = awaitStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        try (OutputStream out = screen.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent crop = awaitStarted(UCropActivity.class);
        UCropActivity cropper = start(UCropActivity.class, crop);
        tap(cropper, "OK");
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Writes what the screen shows as a PNG (needs the native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens a site's login page, with the site loaded through the app's service, as the search does. */
    public static ActivityLogin openLogin(int customerId) {
        Site site = await(RetrofitSingleton.getNonAuth().create(LoginService.class).getSite(customerId));
        return start(ActivityLogin.class, new Intent().putExtra(ActivityLogin.KEY_SITE_SELECTED, site));
    }

    /**
     * Signs a seed user in through the app's own login page and native form, so that the next
     * launch starts signed in. Returns the main screen's intent that the sign-in started.
     */
    public Intent signIn(String username, String password) {
        return signIn(server.find("Users", "UserName", username).get("CustomerId").getAsInt(), username, password);
    }

    /** Signs a seed user in, then starts the app from its launcher and returns the main screen that it opens. */
    public ActivityMainUI startSignedIn(String username, String password) {
        signIn(username, password);
        launch();
        return follow(ActivityMainUI.class);
    }

    public static Intent signIn(int customerId, String username, String password) {
        ActivityLogin login = openLogin(customerId);
        type(awaitView(login, R.id.username_edit), username);
        type(login.findViewById(R.id.password_edit), password);
        login.findViewById(R.id.button_sign_in).performClick();
        return awaitStarted(ActivityMainUI.class);
    }
}
