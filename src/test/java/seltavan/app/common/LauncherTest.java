package seltavan.app.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.login.ActivityLogin;
import seltavan.app.login.ActivityOrganisationSearch;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.testing.AppHarness;

public class LauncherTest extends AppHarness {

    @Test
    public void aNewUserFindsTheSiteAndSignsInFromTheLauncher() {
        launch();
        ActivityOrganisationSearch search = follow(ActivityOrganisationSearch.class);
        EditText field = search.findViewById(R.id.organisationsSearchEditText);
        field.performClick();
        type(field, "north");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> texts(search).contains("North County"));
        tap(search, "North County");

        ActivityLogin login = follow(ActivityLogin.class);
        type(awaitView(login, R.id.username_edit), "anna");
        type(login.findViewById(R.id.password_edit), "north-2024");
        login.findViewById(R.id.button_sign_in).performClick();

        ActivityMainUI main = follow(ActivityMainUI.class);
        waitUntil(() -> texts(main).contains("Anna Berg"));
        assertTrue(AccessTokensManager.getInstance().isUserLoggedIn());
    }
}
