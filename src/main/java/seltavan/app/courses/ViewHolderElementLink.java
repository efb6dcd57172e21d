/*
 * Fills an element link row with its title, an icon loaded by URL, an accessibility description
 * taken from the element type, and a remove icon that shows only when the item allows removal. The
 * type's string resource comes from the learning-tool table for learning tool elements and from
 * the general element-type table otherwise.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.ElementType;
import seltavan.app.model.jsonclasses.LearningToolElementTypes;

public class ViewHolderElementLink extends BaseViewHolder {
    @BindView(R.id.item_icon)
    ImageView icon;
    @BindView(R.id.item_title)
    TextView title;
    @BindView(R.id.remove_icon)
    ImageView remove_icon;

    public ViewHolderElementLink(View itemView) {
        super(itemView);
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);

        ListItemElementLink item = (ListItemElementLink) dataItem;
        ElementLink elementLink = item.getElementLink();

        int type;
        // compareTo returning 0 means an exact, case-sensitive match. A null element type would
        // throw NullPointerException here.
        if(elementLink.getElementType().compareTo("LearningToolElement") == 0) {
            type = LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId());
        }
        else
        {

            type = ElementType.getElementTypeStringId(elementLink.getElementType());
        }
        String typeString = getCurrentView().getContext().getString(type);

        ImageLoader.getInstance().cancelDisplayTask(icon);
        icon.setImageResource(0);
        // The image is requested only for a non-empty URL, and it loads with the loader's
        // configured defaults rather than the app's display options.
        if (!TextUtils.isNullOrEmpty(elementLink.getIconUrl()))
            ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), icon);
        icon.setContentDescription(typeString + getCurrentView().getContext().getString(R.string.opens));
        title.setText(elementLink.getTitle());

        // Visibility is set in both branches, because the holder can be rebound to an item with
        // the other setting.
        if (item.isRemovable())
            remove_icon.setVisibility(View.VISIBLE);
        else
            remove_icon.setVisibility(View.GONE);
    }
}
