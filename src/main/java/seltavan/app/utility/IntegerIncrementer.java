package seltavan.app.utility;

/**
 * A counter that hands out consecutive numbers, starting from the given one.
 */
public class IntegerIncrementer {
  private int value;

  public IntegerIncrementer(int start) {
    this.value = start;
  }

  /**
   * Returns the current number and moves on to the next.
   */
  public synchronized int getAndIncrease() {
    return value++;
  }
}
