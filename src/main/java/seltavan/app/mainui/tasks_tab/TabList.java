/*
 * A paginated list view that also carries the title shown on its tab; the title can be replaced
 * later.
 */
package seltavan.app.mainui.tasks_tab;

import android.content.Context;

import seltavan.app.common.ListViewWithPagination;

public class TabList extends ListViewWithPagination {

  private String tabTitle;

  public TabList(Context context, String title) {
    super(context, null);
    this.tabTitle = title;
  }

  public String getTabTitle() {
    return tabTitle;
  }

  /**
   * Counts only real items, not temporary or text rows. A list showing only a loading row or
   * message row therefore still reports empty.
   */
  public boolean isEmpty() {
    return (getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() <= 0);
  }

  @SuppressWarnings("WeakerAccess")
  public void setTabTitle(String tabTitle) {
    this.tabTitle = tabTitle;
  }

}
