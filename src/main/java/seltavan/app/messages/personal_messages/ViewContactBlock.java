/*
 * Compound view showing one recipient name, inflated from its own layout; the same block can also
 * be turned into a show-all control.
 */
package seltavan.app.messages.personal_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import seltavan.app.R;

public class ViewContactBlock extends RelativeLayout {

    private TextView contactName;

    public ViewContactBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewContactBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewContactBlock(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_personal_message_contact_block, this);
        contactName = (TextView) findViewById(R.id.text_contact_recipient);
    }

    public void setContactName(final String contactName) {
        this.contactName.setText(contactName);
    }

    /**
     * Reads the name back from the text view, so it returns whatever was last set, including a
     * show-all label.
     */
    public String getContactName() {
        return contactName.getText().toString();
    }

    /**
     * Hides the connection status view and puts the given label where the name normally goes.
     */
    public void makeShowAllButton(final String displayText) {
        findViewById(R.id.contact_connection_status).setVisibility(GONE);
        setContactName(displayText);
    }
}
