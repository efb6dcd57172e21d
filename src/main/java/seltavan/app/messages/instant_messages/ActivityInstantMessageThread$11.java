package seltavan.app.messages.instant_messages;

import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;

/**
 * Runnable that loads the thread permissions and then rebuilds the options menu so its items
 * reflect them.
 */
class ActivityInstantMessageThread$11 implements Runnable {
    final seltavan.app.messages.instant_messages.ActivityInstantMessageThread activity;

    public ActivityInstantMessageThread$11(seltavan.app.messages.instant_messages.ActivityInstantMessageThread activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RetrofitSingleton.getAuth().create(InstantMessageService.class).getInstantMessageThreadPermissions().subscribe(this::onPermissionsLoaded, this::onPermissionsError);
    }

    private void onPermissionsLoaded(InstantMessagePermissions instantMessagePermissions) throws Exception {
        ActivityInstantMessageThread.setInstantMessagePermissions(this.activity, instantMessagePermissions);
        // The menu is rebuilt only after the permissions are stored, so the new menu reads the new
        // values.
        this.activity.invalidateOptionsMenu();
    }

    // Falls back to cached permissions when the request failed.
    private void onPermissionsError(Throwable throwable) throws Exception {
        ActivityInstantMessageThread.setInstantMessagePermissions(this.activity, NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessagePermissions.class, throwable));
        // The cached value may be null. Only then is the failure logged; a cache hit hides the
        // error.
        if (ActivityInstantMessageThread.getInstantMessagePermissions(this.activity) == null) {
            Log.appError("Failed to get instant message permissions. Message: " + throwable.getMessage());
        }
    }
}
