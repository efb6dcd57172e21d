/*
 * Callback contract for views that report a pull-to-refresh gesture.
 */
package seltavan.app.common;

public interface PullToRefreshDelegate {
    void onPullToRefresh();
}
