package seltavan.app.common;

/**
 * A callback with one value. invoke has an empty body, so subclasses override only what they
 * need and may call super.invoke first.
 */
public abstract class Action<T> {

    public void invoke(T param) {
    }
}
