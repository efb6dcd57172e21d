package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import java.util.function.Function;

/**
 * Failure callback that hands the throwable, with the stored handler and activity, to
 * SignalRFallbackHandler.onConnectFailed.
 */
public final class SignalRFailureFunction implements Function {
  public final SignalRFallbackHandler handler;
  public final Activity activity;

  public SignalRFailureFunction(SignalRFallbackHandler handler, Activity activity) {
    this.handler = handler;
    this.activity = activity;
  }

  @Override
  public final Object apply(Object t) {
    return SignalRFallbackHandler.onConnectFailed(handler, activity, (Throwable) t);
  }
}
