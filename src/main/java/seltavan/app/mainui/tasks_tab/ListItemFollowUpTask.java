/*
 * Wraps one FollowUpTask as a list row. It registers the follow-up layout with
 * ViewHolderFollowUpTasks so the shared adapter can build the matching holder for it.
 */
package seltavan.app.mainui.tasks_tab;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.FollowUpTask;

public class ListItemFollowUpTask extends BaseListItem {

  private final FollowUpTask followUpTask;

  public ListItemFollowUpTask(FollowUpTask followUpTask) {
    super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.follow_up_task_list_item_view, ViewHolderFollowUpTasks.class));
    this.followUpTask = followUpTask;
  }

  @SuppressWarnings("WeakerAccess")
  public FollowUpTask getFollowUpTask() {
    return followUpTask;
  }
}
