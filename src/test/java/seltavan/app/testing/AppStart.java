package seltavan.app.testing;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of the suite (its name matches no test pattern): the README's command runs it to start
 * the app from its launcher in Robolectric against a stand-in server that is already running
 * (-Dstandin.url, default http://127.0.0.1:8080), follow the screens it opens, and report what the
 * last one shows: its text on the console and a screenshot in target/app-start.png. With
 * -Dapp.site=<customer id> -Dapp.user=... -Dapp.password=... it signs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void startAndReport() throws Exception {
        AppHarness.pointAppAt(System.getProperty("standin.url", "http://127.0.0.1:8080"));
        if (System.getProperty("app.user") != null) {
            AppHarness.signIn(Integer.getInteger("app.site"), System.getProperty("app.user"), System.getProperty("app.password"));
        }
        Activity screen = AppHarness.launch();
        for (Intent next; (next = nextScreen()) != null; ) {
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        AppHarness.settle(2000);
        File png = new File("target/app-start.png");
        AppHarness.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nText: " + AppHarness.texts(screen)
            + "\nScreenshot: " + png.getAbsolutePath());
    }

    /** The next screen of the app that was started, waiting a little for answers from the server. */
    private static Intent nextScreen() {
        for (int i = 0; i < 200; i++) {
            AppHarness.settle(5);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }
}
