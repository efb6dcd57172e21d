/*
 * Screen that forwards an existing instant message into another thread. onCreate sets the layout
 * and toolbar. onStart reads the message, its origin thread and the destination thread from the
 * launching intent's extras, shows a preview of the message, retitles the toolbar with the
 * destination name and wires the send input to post into the destination thread. After a
 * successful send it opens that thread and finishes itself; if sending is forbidden, it shows a
 * warning above the input instead.
 */
package seltavan.app.messages.instant_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ActivityComposeForwardMessage extends BaseActivity {
    /**
     * Intent extra keys; the child message key also acts as the switch in onStart, and all three
     * values are read with getSerializable, so they must be Serializable.
     */
    public static final String KEY_FORWARD_CHILD_MESSAGE = "key_forward_child_message";
    public static final String KEY_FORWARD_ORIGIN_THREAD = "key_forward_origin_thread";
    public static final String KEY_FORWARD_DESTINATION_THREAD = "key_forward_destination_thread";

    @BindView(R.id.child_message_card_view)
    ChildMessagePreviewView childMessageCardView;

    @BindView(R.id.send_instant_message_input_view)
    SendInstantMessageInputView sendInstantMessageInputView;

    @BindView(R.id.warning_pop_up)
    WarningPopUpDialog warningPopUpDialog;

    private ProgressDialog uploadingFileDialog;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies no creation extras to view model factories, instead of the defaults the base
        // class would provide.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the toolbar lookup and before any bound field is used,
        // since all of them live in this layout.
        setContentView(R.layout.activity_compose_message);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Generic title, replaced in onStart when the forward extras are present.
        getSupportActionBar().setTitle(R.string.action_menu_item_new_message);
    }

    /**
     * In the forward flow originThread is the destination thread and parentMessage is null, so
     * init receives that thread's id and the forwarded message is posted into the existing thread.
     */
    private void setupSendInstantMessageInput(InstantMessageThread originThread, InstantMessage childMessage, InstantMessage parentMessage) {

        SendInstantMessageInputView.SendInstantMessageInterface interfaceListener = new SendInstantMessageInputView.SendInstantMessageInterface() {
            @Override
            public void messageSentForbidden() {
                super.messageSentForbidden();

                // Shows the warning and anchors the preview card above the send input so the two
                // do not overlap; the warning text names the destination thread.
                warningPopUpDialog.setVisibility(View.VISIBLE);
                warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childMessageCardView.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.send_instant_message_input_view);
                TextView primary_text_view = warningPopUpDialog.findViewById(R.id.warning_pop_up_text_primary);
                primary_text_view.setText(getString(R.string.new_instant_message_cant_send_to_a_thread_for_admins, originThread.createThreadName()));
            }

            @Override
            public void messageSentToThread(InstantMessageThread instantMessageThread) {
                super.messageSentToThread(instantMessageThread);

                // Opens the thread the message landed in, passing its id under key_thread_id, then
                // finishes so that back does not return to the compose screen.
                Intent replyIntent = new Intent(getActivity(), ActivityInstantMessageThread.class);

                Bundle replyBundle = new Bundle();
                replyBundle.putSerializable("key_thread_id", instantMessageThread.getInstantMessageThreadId());
                replyIntent.putExtras(replyBundle);

                startActivity(replyIntent);
                // The slide animation must be set right after startActivity to replace the default
                // transition.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        };

        sendInstantMessageInputView.init(this, parentMessage != null ? null : Long.valueOf(originThread.getInstantMessageThreadId()), interfaceListener, childMessage, parentMessage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the compose action and the home arrow leave the screen the way back does.
        if (id == R.id.action_compose_message) {
            super.onBackPressed();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requires the launching intent to carry extras. onStart runs each time the activity
        // becomes visible again, so this setup repeats; without the child message key the title
        // stays generic and the input is never set up.
        if (getIntent().getExtras().containsKey(KEY_FORWARD_CHILD_MESSAGE)) {
            InstantMessage origin_message = (InstantMessage) getIntent().getExtras().getSerializable(KEY_FORWARD_CHILD_MESSAGE);
            InstantMessageThread originThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_FORWARD_ORIGIN_THREAD);
            final InstantMessageThread destinationThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_FORWARD_DESTINATION_THREAD);

            String to_setter_text = getString(R.string.action_menu_item_forward_message_prefix, destinationThread.createThreadName());
            getSupportActionBar().setTitle(to_setter_text);
            // In forward mode the forward icon is shown and the attachment button is hidden, so no
            // file can be added to a forward.
            sendInstantMessageInputView.forwardIcon.setVisibility(View.VISIBLE);
            sendInstantMessageInputView.attachmentButton.setVisibility(View.GONE);
            this.childMessageCardView.showChildMessage(origin_message, originThread);
            setupSendInstantMessageInput(destinationThread, origin_message, null);
        }
    }
}
