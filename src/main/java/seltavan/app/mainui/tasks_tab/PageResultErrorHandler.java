/*
 * Passes an error from an Rx stream to one of three FragmentTasks error handlers. The handler is
 * chosen by kind. The fragment, the result holder and the page number are captured when the
 * handler is built and passed along with the error.
 */
package seltavan.app.mainui.tasks_tab;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;

public final class PageResultErrorHandler implements Consumer
{
    public final int kind;
    public final FragmentTasks tasks;
    public final ListViewWithPagination.DataResult result;
    public final int page;

    public PageResultErrorHandler(final FragmentTasks tasks, final ListViewWithPagination.DataResult result, final int page, final int kind) {
        this.kind = kind;
        this.tasks = tasks;
        this.result = result;
        this.page = page;
    }

    public final void accept(final Object o) {
        // Kind 0 goes to the no-deadline handler and kind 1 to the deadline handler; any other
        // value goes to the follow-up handler. The incoming object is cast to Throwable, so a
        // value of another type throws ClassCastException.
        switch (this.kind) {
            default: {
                final int page = this.page;
                final Throwable throwable = (Throwable)o;
                FragmentTasks.onFollowUpTasksError(this.tasks, this.result, page, throwable);
                break;
            }
            case 1: {
                final int page = this.page;
                final Throwable throwable = (Throwable)o;
                FragmentTasks.onDeadlineTasksError(this.tasks, this.result, page, throwable);
                break;
            }
            case 0: {
                final int page = this.page;
                final Throwable throwable = (Throwable)o;
                FragmentTasks.onNoDeadlineTasksError(this.tasks, this.result, page, throwable);
                break;
            }
        }
    }
}
