/*
 * Shows a system message in a thread as styled text. The time view is hidden in the constructor
 * yet still filled on each bind, so its text would only appear after a later visibility change.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.TextView;

import seltavan.app.R;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;

public class ViewHolderThreadSystemMessage extends BaseViewHolder {

    private TextView systemThreadMessageText;
    private TextView systemThreadMessageTime;

    public ViewHolderThreadSystemMessage(View itemView) {
        super(itemView);

        systemThreadMessageText = (TextView) itemView.findViewById(R.id.system_thread_message_text);
        systemThreadMessageTime = (TextView) itemView.findViewById(R.id.system_thread_message_time);

        // Hidden once here. setDataItem never changes visibility.
        systemThreadMessageTime.setVisibility(View.GONE);
    }

    @Override
    public void setDataItem(BaseListItem item) {
        super.setDataItem(item);

        // Throws ClassCastException if the adapter passes any other item type.
        ListItemThreadSystemItem threadSystemMessageItem = (ListItemThreadSystemItem) item;

        systemThreadMessageText.setText(threadSystemMessageItem.getInstantMessage().getStyledText());
        systemThreadMessageTime.setText(ViewHolderThreadMessage.getSmallText(threadSystemMessageItem.getInstantMessage(), getCurrentView().getContext()));
    }
}
