/*
 * Builds the thread list item for a regular message. It registers the message layout with its view
 * holder type through the adapter and passes the message and thread to the base item. It also
 * keeps an optional activity, which getActivity returns, or null when none was given.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ListItemThreadMessage extends ListItemBaseThreadItem
{

    public ListItemThreadMessage(InstantMessage message, InstantMessageThread thread, Activity sourceActivity)
    {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_message, ViewHolderThreadMessage.class), message, thread);

        if(sourceActivity != null)
        {
            this.setActivity(sourceActivity);
        }
    }

    private Activity activity;

    private void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public Activity getActivity()
    {
        return activity;
    }
}
