/*
 * Static logging entry points under one app tag. The level methods have empty bodies, so only
 * appStackTrace writes anything, to standard error.
 */
package seltavan.app.utility;

public class Log {
  public static final String TAG_APP = "SeltavanApp";

  private Log() { }

  public static void appError(String x) {
  }

  public static void appWarning(String x) {
  }

  public static void appInfo(String x) {
  }

  public static void appDebug(String x) {
  }

  public static void appDev(String x) {
  }

  public static void appStackTrace(Exception ex) {
    ex.printStackTrace();
  }
}
