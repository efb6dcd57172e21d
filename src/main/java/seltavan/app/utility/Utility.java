package seltavan.app.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.SecureRandom;
import java.util.regex.Matcher;

/**
 * Small helpers shared by the screens.
 */
public class Utility {
  private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  private static final SecureRandom random = new SecureRandom();

  private Utility() { }

  public static float convertDpToPixel(float dp, Context context) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  /**
   * The app's version name, e.g. "2.11.1"; an empty string if it can't be read.
   */
  public static String getCurrentVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.appStackTrace(e);
      return "";
    }
  }

  /**
   * Scheme and host of a URL, e.g. "https://site.example" for "https://site.example/a/b".
   */
  public static String getDomainFromUrl(String url) {
    Uri uri = Uri.parse(url);
    return uri.getScheme() + "://" + uri.getAuthority();
  }

  /**
   * The English ordinal suffix of a day number: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th".
   */
  public static String getLastDigitSuffix(int number) {
    if (number % 100 >= 11 && number % 100 <= 13) {
      return "th";
    }
    switch (number % 10) {
      case 1:
        return "st";
      case 2:
        return "nd";
      case 3:
        return "rd";
      default:
        return "th";
    }
  }

  public static String getRandomString(int length) {
    StringBuilder result = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      result.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
    }
    return result.toString();
  }

  public static void hideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * Makes the site-relative src links of an HTML text absolute: src="/x" becomes
   * src="https://site.example/x" for the domain "https://site.example".
   */
  public static String parseSrcLinks(String html, String domain) {
    if (html == null) {
      return null;
    }
    return html.replaceAll("(src\\s*=\\s*[\"'])/(?!/)", "$1" + Matcher.quoteReplacement(domain) + "/");
  }

  /**
   * Scales a bitmap to the given height in dp, keeping its aspect ratio.
   */
  public static Bitmap resizeBitmapImage(Context context, Bitmap bitmap, int heightDp) {
    int height = Math.max(1, Math.round(convertDpToPixel(heightDp, context)));
    int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }
}
