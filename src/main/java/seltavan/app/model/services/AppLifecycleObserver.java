/*
 * Links statistics to the lifecycle it observes: an ON_STOP event ends the current statistics
 * session, and an ON_RESUME event sends queued user events to the API.
 */
package seltavan.app.model.services;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import seltavan.app.utility.Statistics;

public class AppLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Statistics.getInstance().stopSession();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onMoveToForeground() {
        Statistics.getInstance().flushUserEventQueueToAPI();
    }
}
