/*
 * An RxJava Consumer that carries the context of one paged load and, when the loaded result
 * arrives, hands it with that context to one of four static response handlers. Each constructor
 * fixes caseIndex, which picks the handler in accept, and stores the owner, the item list, the
 * offset and the page index. The extra field holds a pagination DataResult for fragment loads or a
 * bulletin time period for the course bulletins load. accept casts owner, extra and the payload
 * without checks, so their types must match the chosen case.
 */
package seltavan.app.mainui.tasks_tab;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.courses.ActivityCourseBulletins;
import seltavan.app.model.jsonclasses.EntityListOfLightBulletins;
import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.Tasks;

import java.util.ArrayList;

public final class TasksLoadConsumer implements Consumer {
    /**
     * 0 means deadline tasks, 1 follow-up tasks and 2 tasks without deadline; any other value,
     * such as the 3 set by the activity constructor, goes to the course bulletins handler.
     */
    public final int caseIndex;
    public final Object owner;
    public final ArrayList items;
    public final int offset;
    public final Object extra;
    public final int pageIndex;

    /**
     * Always routes to the course bulletins handler by setting caseIndex to 3, and stores the time
     * period in extra.
     */
    public TasksLoadConsumer(ActivityCourseBulletins activity, ArrayList items, int offset, ActivityCourseBulletins.LightBulletinTimePeriod period, int pageIndex) {
        this.caseIndex = 3;
        this.owner = activity;
        this.items = items;
        this.offset = offset;
        this.extra = period;
        this.pageIndex = pageIndex;
    }

    /**
     * Fixed to case 0, deadline tasks; here offset comes before items, while the next constructor
     * takes items first.
     */
    public TasksLoadConsumer(FragmentTasks fragment, ListViewWithPagination.DataResult result, int offset, ArrayList items, int pageIndex) {
        this.caseIndex = 0;
        this.owner = fragment;
        this.extra = result;
        this.offset = offset;
        this.items = items;
        this.pageIndex = pageIndex;
    }

    /**
     * Only 0, 1 or 2 fit this constructor: any other value reaches the default branch, which casts
     * owner to ActivityCourseBulletins and so cannot accept a FragmentTasks.
     */
    public TasksLoadConsumer(FragmentTasks fragment, ListViewWithPagination.DataResult result, ArrayList items, int offset, int pageIndex, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = fragment;
        this.extra = result;
        this.items = items;
        this.offset = offset;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void accept(Object task) {
        // caseIndex selects which loader's response handler receives the result
        int taskIndex = this.pageIndex;
        switch (this.caseIndex) {
            case 0:
                // The payload is cast to the model type this handler expects, Tasks here, so a
                // result of another type throws ClassCastException.
                FragmentTasks.onDeadlineTasksResponse(this.offset, taskIndex, (ListViewWithPagination.DataResult) this.extra, (FragmentTasks) this.owner, (Tasks) task, this.items);
                return;
            case 1:
                // The follow-up handler takes the fragment first and the payload last, unlike the
                // other two task handlers, which take offset first.
                FragmentTasks.handleFollowUpTasksResponse((FragmentTasks) this.owner, (ListViewWithPagination.DataResult) this.extra, this.items, this.offset, taskIndex, (FollowUpTasks) task);
                return;
            case 2:
                FragmentTasks.onNoDeadlineTasksResponse(this.offset, taskIndex, (ListViewWithPagination.DataResult) this.extra, (FragmentTasks) this.owner, (Tasks) task, this.items);
                return;
            default:
                ActivityCourseBulletins.onCourseBulletinsLoaded((ActivityCourseBulletins) this.owner, this.items, this.offset, (ActivityCourseBulletins.LightBulletinTimePeriod) this.extra, taskIndex, (EntityListOfLightBulletins) task);
                return;
        }
    }
}
