/*
 * Binds a ListItemCourseBulletinSelectableResource to a row with a checkbox, title and type icon.
 * The resource type string, chosen by learning tool id for learning-tool elements and by element
 * type otherwise, is used only in the icon's content description. The icon is cleared and its
 * pending load cancelled before a new load starts, since holders are reused.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

public class ViewHolderCourseBulletinSelectableResource extends BaseViewHolder {

        // View Items
        @BindView(R.id.recycler_entry_pic_l)
        ImageView icon;
        @BindView(R.id.recycler_entry_title)
        TextView title;
        @BindView(R.id.recycler_course_resource_checkbox)
        CheckBox checkbox;

        public ViewHolderCourseBulletinSelectableResource(View itemView) {
            super(itemView);
        }

    @Override
    public void setDataItem(BaseListItem listItem) {
        super.setDataItem(listItem);
        ListItemCourseBulletinSelectableResource listItemCourseResource = (ListItemCourseBulletinSelectableResource) listItem;
        ElementLink elementLink = listItemCourseResource.getCourseResource();

        // Learning-tool elements are matched by exact string equality (compareTo == 0) and
        // resolved by tool id, since their element type alone does not pick the label; every other
        // type is resolved by its element type string.
        int stringId = 0;

        if (elementLink.getElementType().compareTo("LearningToolElement") == 0) {
            stringId = LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId());
        } else {
            stringId = ElementType.getElementTypeStringId(elementLink.getElementType());
        }

        String resourceType = getCurrentView().getContext().getString(stringId);

        // The checkbox mirrors the item's selected flag on every bind, so a reused row never keeps
        // an earlier tick.
        checkbox.setChecked(listItemCourseResource.isSelected());
        // The type label and the opens string are joined with no separator, so spacing must come
        // from the resources.
        icon.setContentDescription(resourceType.concat(getCurrentView().getContext().getString(R.string.opens)));
        title.setText(elementLink.getTitle());

        // Clear any image left over from a recycled view
        ImageLoader.getInstance().cancelDisplayTask(icon);
        // Resource id 0 sets no image, leaving the icon empty until a new load finishes.
        icon.setImageResource(0);

        // Without an icon URL the row keeps the empty icon.
        if (elementLink.getIconUrl() != null){
            ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }
    }
}
