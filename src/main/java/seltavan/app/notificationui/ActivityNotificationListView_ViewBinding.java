/*
 * Fills the activity's listViewWithPagination field from its layout and clears it again on unbind.
 * When no root view is given, it searches the window's decor view.
 */
package seltavan.app.notificationui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;
import seltavan.app.common.ListViewWithPagination;

public class ActivityNotificationListView_ViewBinding implements Unbinder {
   private ActivityNotificationListView target;

   public ActivityNotificationListView_ViewBinding(ActivityNotificationListView target) {
      this(target, target.getWindow().getDecorView());
   }

   public ActivityNotificationListView_ViewBinding(ActivityNotificationListView target, View source) {
      this.target = target;
      // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
      // ListViewWithPagination.
      target.listViewWithPagination = (ListViewWithPagination)Utils.findRequiredViewAsType(source, R.id.listViewWithPagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
   }

   /**
    * A second call throws, because the first call has already cleared target.
    */
   public void unbind() {
      ActivityNotificationListView target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.listViewWithPagination = null;
      }
   }
}
