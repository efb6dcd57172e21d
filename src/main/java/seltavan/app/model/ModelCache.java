/*
 * Stores model objects as Gson JSON strings in the user SharedPreferences, under keys chosen by
 * the caller, and reads them back into a requested type. Failures are logged and turned into a
 * null result or a skipped save instead of being thrown, so callers must handle null from
 * getModel. saveModel writes only while PersonManager holds a profile, whereas saveSelectedSite
 * writes whether or not one is held.
 */
package seltavan.app.model;

import seltavan.app.model.jsonclasses.BaseJsonClass;
import seltavan.app.utility.Log;

import com.seltavan.apibase.GsonProvider;

public class ModelCache {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static ModelCache ourInstance = new ModelCache();

    private ModelCache() {
    }

    public static ModelCache getInstance() {
        return ourInstance;
    }

    public <T extends BaseJsonClass> T getModel(String cacheKey, Class<T> classType) {
        try {
            // A missing key returns the default, which the isEmpty check turns into a null result
            // without calling Gson.
            String cachedJson = PreferencesController.getInstance().getUserPrefs().getString(cacheKey, "");
            if (cachedJson.isEmpty()) {
                Log.appWarning("Tried to get object from model cache, no cache of type: " + classType.getSimpleName());
                return null;
            }

            // Malformed JSON makes fromJson throw; the catch below logs it and the method returns
            // null.
            return classType.cast(GsonProvider.INSTANCE.getGsonObject().fromJson(cachedJson, classType));
        } catch (Exception e) {
            Log.appError("Trying to get object from model cache, error occurred: " + e.getMessage());
            Log.appStackTrace(e);
        }

        return null;
    }

    /**
     * Removes the cached entry stored under the given key from the user preferences.
     */
    public void removeCache(String cacheKey) {
        PreferencesController.getInstance().getUserPrefs().edit().remove(cacheKey).apply();
    }

    public <T extends BaseJsonClass> void saveModel(String cacheKey, BaseJsonClass model, Class<T> modelType) {
        try {
            String modelAsJson = GsonProvider.INSTANCE.getGsonObject().toJson(model, modelType);

            if (modelAsJson == null || modelAsJson.isEmpty()) {
                Log.appWarning("Trying to save object to model cache, json was invalid.");
                return;
            }

            // The profile check ties cached models to a loaded person. With no profile the call
            // returns without writing, which is why PersonManager assigns its profile before
            // saving.
            if (PersonManager.getPersonProfile() != null)
                PreferencesController.getInstance().getUserPrefs().edit().putString(cacheKey, modelAsJson).apply();
        } catch (Exception e) {
            Log.appError("Trying to save object to model cache (of type: ) " + modelType.getSimpleName() + ", error occurred: " + e.getMessage());
            Log.appStackTrace(e);
        }
    }

    public <T extends BaseJsonClass> void saveSelectedSite(String cacheKey, BaseJsonClass model, Class<T> modelType) {
        try {
            String modelAsJson = GsonProvider.INSTANCE.getGsonObject().toJson(model, modelType);

            if (modelAsJson == null || modelAsJson.isEmpty()) {
                Log.appWarning("Trying to save object to model cache, json was invalid.");
                return;
            }

            // Unlike saveModel, this writes even when no person profile is loaded.
            PreferencesController.getInstance().getUserPrefs().edit().putString(cacheKey, modelAsJson).apply();
        } catch (Exception e) {
            Log.appError("Trying to save object to model cache (of type: ) " + modelType.getSimpleName() + ", error occurred: " + e.getMessage());
            Log.appStackTrace(e);
        }
    }
}
