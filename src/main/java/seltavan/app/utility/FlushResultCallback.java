package seltavan.app.utility;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

/**
 * Result of sending the statistics queue. Kind 0 takes the response, every other kind the error.
 */
public final class FlushResultCallback implements Consumer<Object> {
  private final Statistics statistics;
  private final int kind;

  public FlushResultCallback(Statistics statistics, int kind) {
    this.statistics = statistics;
    this.kind = kind;
  }

  @Override
  public void accept(Object value) {
    if (kind == 0) {
      Statistics.dispatchFlushSuccess(statistics, (Response) value);
    } else {
      Statistics.dispatchFlushFailure(statistics, (Throwable) value);
    }
  }
}
