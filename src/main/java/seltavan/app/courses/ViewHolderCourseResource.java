/*
 * Fills a course resource row with the link's title, an icon loaded from its icon URL, and an
 * accessibility description built from the element type. The string resource for the type comes
 * from the learning-tool table for learning tool elements and from the general element-type table
 * otherwise.
 */
package seltavan.app.courses;

import android.content.Context;
import android.view.View;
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

public class ViewHolderCourseResource extends BaseViewHolder {
    @BindView(R.id.item_icon)
    ImageView icon;
    @BindView(R.id.item_title)
    TextView title;
    /**
     * The context is taken once from the item view at construction and reused on each bind.
     */
    private Context context;

    public ViewHolderCourseResource(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    @Override
    public void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);

        ListItemCourseResource item = (ListItemCourseResource) dataItem;
        ElementLink elementLink = item.getCourseResource();

        // Set element type to icon description
        if (context != null) {
            int type;
            // compareTo returning 0 means an exact, case-sensitive match. A null element type
            // would throw NullPointerException here.
            if(elementLink.getElementType().compareTo("LearningToolElement") == 0) {
                type = LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.getLearningToolId());
            }
            else
            {
                type = ElementType.getElementTypeStringId(elementLink.getElementType());
            }
            // The id from either table goes straight to getString, which throws
            // Resources.NotFoundException if it is not a valid string resource.
            String typeString = context.getResources().getString(type);
            icon.setContentDescription(typeString + context.getResources().getString(R.string.opens));
        }

        title.setText(elementLink.getTitle());
        ImageLoader.getInstance().cancelDisplayTask(icon);
        // Resource 0 clears the image, so the row shows no icon until the new one arrives, or at
        // all when the link has no icon URL.
        icon.setImageResource(0);
        if (elementLink.getIconUrl() != null) {
            ImageLoader.getInstance().displayImage(elementLink.getIconUrl(), icon, BitmapUtils.getDefaultDisplayOptions());
        }
    }
}
