/*
 * Holds the current user's PersonProfile, restored from ModelCache when the instance is created
 * and refreshed from the server through UserService. Callers queue a GetNewPersonInterface with
 * getNewPerson. Only a caller arriving while no request is running starts one, and later callers
 * join the queue. When the response or error arrives, queued callbacks are notified and removed.
 * clearPersonData drops the profile, the cache entry and the queue, and raises a generation
 * counter so that a response already in flight is ignored.
 */
package seltavan.app.model;

import seltavan.app.login.ActivityLogin;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.model.jsonclasses.Site;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.UserService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class PersonManager {
    private static final String KEY_PERSONS_MODEL_CACHE = "key_persons_model_cache";

    private static PersonManager instance;

    private PersonProfile personProfile;
    private volatile boolean isGettingNewPerson = false;
    private volatile ArrayList<GetNewPersonInterface> getNewPersonInterfaceArrayList = new ArrayList<>();
    /**
     * A request captures this value when it starts and checks it when it finishes. Example: a
     * request starts at 3, clearPersonData raises the value to 4, and the late response sees 3 !=
     * 4 and is dropped.
     */
    private volatile int requestGeneration = 0;

    private PersonManager() {
        // Null when nothing is cached or the cached JSON cannot be parsed.
        personProfile = ModelCache.getInstance().getModel(KEY_PERSONS_MODEL_CACHE, PersonProfile.class);
    }

    public static PersonManager getInstance() {
        if (instance == null) {
            instance = new PersonManager();
        }
        return instance;
    }

    public static PersonProfile getPersonProfile() {
        return getInstance().personProfile;
    }

    private void handleNewPerson(PersonProfile personProfile) throws Exception {
        // Stored before the callbacks run, so they can read the new profile through
        // getPersonProfile.
        setPersonProfile(personProfile);

        try {
            // Each callback is removed after it runs. If one throws, the loop stops, and the
            // callbacks not yet reached stay queued for the next request.
            Iterator<GetNewPersonInterface> iterator = getNewPersonInterfaceArrayList.iterator();
            while (iterator.hasNext()) {
                GetNewPersonInterface callback = iterator.next();
                callback.GotNewPerson(personProfile);
                iterator.remove();
            }
        } catch (Exception ex) {
            Log.appStackTrace(ex);
        }
        // Reset even after a callback throws, so the next getNewPerson starts a new request.
        isGettingNewPerson = false;
    }

    private void handleNewPersonFailed(Throwable e) throws Exception {
        try {
            Iterator<GetNewPersonInterface> iterator = getNewPersonInterfaceArrayList.iterator();
            while (iterator.hasNext()) {
                GetNewPersonInterface callback = iterator.next();
                callback.FailedToGetNewPerson(e);
                iterator.remove();
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
        isGettingNewPerson = false;
    }

    /**
     * Removes all current variables and the cached person profile.
     */
    public void clearPersonData() {
        personProfile = null;
        ModelCache.getInstance().removeCache(KEY_PERSONS_MODEL_CACHE);
        getNewPersonInterfaceArrayList.clear();
        requestGeneration++;
        isGettingNewPerson = false;
    }


    /**
     * This method should always be called through a GetNewPersonInterface, so the action is only preformed when and if
     * the person is retrieved
     */
    public synchronized void getNewPerson(GetNewPersonInterface gnpi) {
        // Queued before the in-flight check, so a caller arriving during a request is notified by
        // that request's outcome.
        getNewPersonInterfaceArrayList.add(gnpi);

        if (isGettingNewPerson) {
            return;
        } else {
            isGettingNewPerson = true;
        }

        UserService userService = RetrofitSingleton.getAuth().create(UserService.class);
        // Captured for the subscribe lambdas to compare with requestGeneration when the result
        // arrives.
        final int generation = requestGeneration;
        // Either outcome of a request not superseded by clearPersonData empties the queue and resets isGettingNewPerson.
        userService.getPersonData().subscribe((PersonProfile personProfile1) -> {
            if (generation == requestGeneration) handleNewPerson(personProfile1);
        }, (Throwable e) -> {
            if (generation == requestGeneration) handleNewPersonFailed(e);
        });

    }

    public void setPersonProfile(PersonProfile personProfile) {
        // The assignment comes before the saves, so saveModel's profile check sees this profile
        // and the first profile after a login is cached too.
        this.personProfile = personProfile;
        ModelCache.getInstance().saveModel(KEY_PERSONS_MODEL_CACHE, personProfile, PersonProfile.class);
        if (ActivityLogin.site != null) ModelCache.getInstance().saveModel("key_site_selected", ActivityLogin.site, Site.class);
    }

    /**
     * Both methods are empty by default, so a subclass overrides only the outcome it needs.
     */
    public static abstract class GetNewPersonInterface {
        public void GotNewPerson(PersonProfile personProfile) {
        }

        public void FailedToGetNewPerson(Throwable ex) {
        }
    }
}
