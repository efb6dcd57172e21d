/*
 * Routes a callback value to one of two static handlers chosen by kind. Kind 0 passes the stored
 * Activity and the received InstantMessageThread to SignalRCoreHandler.refreshMessageList. Any
 * other kind passes the stored CompletableFuture and the Void value to
 * SignalRFallbackHandler.onConnected.
 */
package seltavan.app.messages.instant_messages.signalr;

import android.app.Activity;

import seltavan.app.model.jsonclasses.InstantMessageThread;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class SignalRCallbackConsumer implements Consumer {
  public final int kind;
  public final Object arg;

  public SignalRCallbackConsumer(Object arg, int kind) {
    this.kind = kind;
    this.arg = arg;
  }

  @Override
  public final void accept(Object t) {
    switch (kind) {
    case 0:
      SignalRCoreHandler.refreshMessageList((Activity) arg, (InstantMessageThread) t);
      break;
    default:
      SignalRFallbackHandler.onConnected((CompletableFuture) arg, (Void) t);
      break;
    }
  }
}
