/*
 * Wraps one Task as a list row bound to the task layout and ViewHolderTask. It also stores the
 * time section the task was grouped into.
 */
package seltavan.app.mainui.tasks_tab;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.Task;
import seltavan.app.utility.GroupListsViaTimeWithHeadersUtility;

public class ListItemTask extends BaseListItem {

  private final Task task;
  /**
   * ViewHolderTask reads this to format the deadline. THIS_WEEK and NEXT_WEEK show a weekday name;
   * every other section shows a full date.
   */
  private final GroupListsViaTimeWithHeadersUtility.SectionType sectionType;

  public ListItemTask(Task task, GroupListsViaTimeWithHeadersUtility.SectionType sectionType) {
    super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.task_list_item_view, ViewHolderTask.class));
    this.task = task;
    this.sectionType = sectionType;
  }

  @SuppressWarnings("WeakerAccess")
  public GroupListsViaTimeWithHeadersUtility.SectionType getSectionType() {
    return sectionType;
  }

  @SuppressWarnings("WeakerAccess")
  public Task getTask() {
    return task;
  }
}
