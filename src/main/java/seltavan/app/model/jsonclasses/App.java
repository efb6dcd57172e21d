package seltavan.app.model.jsonclasses;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import seltavan.app.common.NetworkConnectivityProvider;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.services.AppLifecycleObserver;

/**
 * The application. It holds the application context for code that has no other, and starts what
 * every part of the app, screens, push and calendar sync alike, relies on.
 */
public class App extends Application {
    public static Context globalContext;

    @Override
    public void onCreate() {
        super.onCreate();
        globalContext = this;
        PreferencesController.getInstance().init(this);
        NetworkConnectivityProvider.Companion.setApplicationContext(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }
}
