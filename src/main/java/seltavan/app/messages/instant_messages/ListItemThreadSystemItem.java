/*
 * Builds the thread list item for a system message. It registers the system-message layout with
 * its view holder type and hands the message and its thread to the base item.
 */
package seltavan.app.messages.instant_messages;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemThreadSystemItem extends ListItemBaseThreadItem
{
    public ListItemThreadSystemItem(InstantMessage instantMessage, InstantMessageThread instantMessageThread)
    {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_system_message, ViewHolderThreadSystemMessage.class), instantMessage, instantMessageThread);
    }
}
