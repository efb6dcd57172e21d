/*
 * Runtime permissions are requested here with one pending request at a time, tracked in static
 * state. checkAndRequestPermissions finds the permissions that are still denied, stores the
 * caller's callback and asks for them. The activity must pass its result to
 * onRequestPermissionsResult, which picks onGranted or onDeclined and clears the pending state.
 * Until that happens, every later request is turned away.
 */
package seltavan.app.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsController {
  /**
   * Each constant takes its request code from the shared incrementer, in declaration order.
   */
  public enum Permission {
    READ_CALENDAR(Manifest.permission.READ_CALENDAR, getRequestCodeIncrementer().getAndIncrease()),
    WRITE_CALENDAR(Manifest.permission.WRITE_CALENDAR, getRequestCodeIncrementer().getAndIncrease()),
    CAMERA(Manifest.permission.CAMERA, getRequestCodeIncrementer().getAndIncrease()),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, getRequestCodeIncrementer().getAndIncrease()),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, getRequestCodeIncrementer().getAndIncrease()),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, getRequestCodeIncrementer().getAndIncrease()),
    READ_MEDIA_VIDEO(Manifest.permission.READ_MEDIA_VIDEO, getRequestCodeIncrementer().getAndIncrease()),
    READ_MEDIA_AUDIO(Manifest.permission.READ_MEDIA_AUDIO, getRequestCodeIncrementer().getAndIncrease());

    private String permission;
    private int requestCodePermission;

    Permission(String permission, int requestCodePermission) {
      this.permission = permission;
      this.requestCodePermission = requestCodePermission;
    }

    public String getPermission() {
      return permission;
    }

    public int getRequestCodePermission() {
      return requestCodePermission;
    }
  }

  public static Permission[] getStoragePermissionsSet() {
    // SDK level 33 and above use the split media read permissions; older levels use the single
    // external-storage read permission.
    if (android.os.Build.VERSION.SDK_INT > 32) {
      return new Permission[]{Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_AUDIO, Permission.READ_MEDIA_VIDEO};
    } else {
      return new Permission[]{Permission.READ_EXTERNAL_STORAGE};
    }
  }

  public interface SuccessOrFailureInterface {
    public void onGranted();
    public void onDeclined();
  }

  /**
   * Non-null only while a request is waiting for its result.
   */
  private static SuccessOrFailureInterface currentSuccessOrFailureInterface = null;
  /**
   * Holds the code of the last denied permission in the array passed to
   * checkAndRequestPermissions. It is reset to -1 after each result.
   */
  private static int requestCodePermission;
  private static IntegerIncrementer integerIncrementer = new IntegerIncrementer(0);
  private static PermissionsController ourInstance = new PermissionsController();

  public static IntegerIncrementer getRequestCodeIncrementer() {
    return integerIncrementer;
  }

  public static int getRequestCodePermission2() {
    return requestCodePermission;
  }

  /**
   * The instance is created eagerly; the null check only recreates it if the field was cleared.
   */
  public static PermissionsController getInstance() {
    if (ourInstance == null) {
      ourInstance = new PermissionsController();
    }
    return ourInstance;
  }

  private PermissionsController() {
  }
  /**
   * An empty result array counts as declined. Any single non-granted entry also fails the whole
   * set.
   */
  private boolean verifyPermissions(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }

    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }

    return true;
  }

  public void checkAndRequestPermissions(final Activity activity, final Permission[] permissions, final SuccessOrFailureInterface successOrFailureInterface) {
    // This rejects the call while an earlier request is unanswered, and no callback is invoked.
    if (currentSuccessOrFailureInterface != null) {
      Log.appError("User is requesting permissions twice which is not allowed.");
      return;
    }

    if (successOrFailureInterface == null) {
      Log.appError("successOrFailureInterface interface is null.");
      return;
    }

    List<String> permissionsNeededList = new ArrayList<String>();

    for (Permission permission: permissions) {
      int hasPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission.getPermission());
      if (hasPermission == PackageManager.PERMISSION_DENIED) {
        permissionsNeededList.add(permission.getPermission());
        // For two denied permissions, the code of the later one in the array is used for the whole
        // request.
        requestCodePermission = permission.getRequestCodePermission();
      }
    }

    // When nothing is missing, no request is made and no pending state is set. onGranted is posted
    // to the UI thread.
    if (permissionsNeededList.isEmpty()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          successOrFailureInterface.onGranted();
        }
      });
    } else {
      final String[] permissionsNeeded = permissionsNeededList.toArray(new String[permissionsNeededList.size()]);
      // This is set before the request starts, so the result handler finds it.
      currentSuccessOrFailureInterface = successOrFailureInterface;

      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          ActivityCompat.requestPermissions(activity, permissionsNeeded, getRequestCodePermission2());
        }
      });

      thread.start();
    }
  }

  public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
    if (currentSuccessOrFailureInterface != null) {
      // A -1 code, a code other than the stored one, or any denied entry leads to onDeclined.
      if ((requestCode == -1) || (requestCodePermission != requestCode) || !verifyPermissions(grantResults)) {
        currentSuccessOrFailureInterface.onDeclined();
      } else {
        currentSuccessOrFailureInterface.onGranted();
      }

      // Clearing both fields lets the next checkAndRequestPermissions call go ahead.
      requestCodePermission = -1;
      currentSuccessOrFailureInterface = null;
    } else {
      Log.appDebug("onRequestPermissionsResult was called on null currentSuccessOrFailureInterface.");
    }
  }
}
