/*
 * Screen that replies to one message of a thread, following the same flow as the forward screen.
 * onCreate sets the layout and toolbar. onStart reads the replied-to message and its thread from
 * the intent extras, shows a preview, titles the toolbar with the author's name and wires the send
 * input. Here the input gets the message as parent instead of a thread id. A send into an existing
 * thread and a newly created thread both lead to opening that thread and finishing this screen.
 */
package seltavan.app.messages.instant_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ActivityComposeReplyMessage extends BaseActivity {
    public static final String KEY_REPLY_CHILD_MESSAGE = "key_reply_child_message";
    public static final String KEY_REPLY_ORIGIN_THREAD = "key_reply_origin_thread";
    public static final String KEY_REPLY_DESTINATION_THREAD = "key_reply_destination_thread";

    @BindView(R.id.child_message_card_view)
    ChildMessagePreviewView childMessageCardView;

    @BindView(R.id.send_instant_message_input_view)
    SendInstantMessageInputView sendInstantMessageInputView;

    @BindView(R.id.warning_pop_up)
    WarningPopUpDialog warningPopUpDialog;

    private ProgressDialog uploadingFileDialog;

    /**
     * Author name of the replied-to message; onStart sets it, and the forbidden-send warning reads
     * it later.
     */
    private String personToReplyTo;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_reply);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle(R.string.action_menu_item_new_message);
    }

    /**
     * In the reply flow originThread and childMessage are null. The conditional checks
     * parentMessage first, so the null originThread is never dereferenced and init gets a null
     * thread id.
     */
    private void setupSendInstantMessageInput(InstantMessageThread originThread, InstantMessage childMessage, InstantMessage parentMessage) {

        SendInstantMessageInputView.SendInstantMessageInterface interfaceListener = new SendInstantMessageInputView.SendInstantMessageInterface() {
            @Override
            public void messageSentForbidden() {
                super.messageSentForbidden();

                RelativeLayout.LayoutParams childMessageCardViewlayoutParams = (RelativeLayout.LayoutParams) childMessageCardView.getLayoutParams();

                warningPopUpDialog.setVisibility(View.VISIBLE);
                warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
                // Keeps the preview card above the send input while the warning is visible; the
                // warning text names the person being replied to.
                childMessageCardViewlayoutParams.addRule(RelativeLayout.ABOVE, R.id.send_instant_message_input_view);
                warningPopUpDialog.setWarningPrimaryText(getString(R.string.new_instant_message_cant_send_to_a_thread_for_admins, personToReplyTo));
            }

            @Override
            public void messageSentToThread(InstantMessageThread instantMessageThread) {
                super.messageSentToThread(instantMessageThread);
                goToThread(instantMessageThread);
            }

            // Covers a reply that starts a new thread instead of landing in an existing one; both
            // paths end in goToThread.
            @Override
            public void newThreadCreated(InstantMessageThread instantMessageThread) {
                super.newThreadCreated(instantMessageThread);
                goToThread(instantMessageThread);
            }

            // Opens the given thread by id and finishes this screen so that back skips it; the
            // slide animation must follow startActivity.
            public void goToThread(InstantMessageThread instantMessageThread) {
                Intent replyIntent = new Intent(getActivity(), ActivityInstantMessageThread.class);

                Bundle replyBundle = new Bundle();
                replyBundle.putSerializable("key_thread_id", instantMessageThread.getInstantMessageThreadId());
                replyIntent.putExtras(replyBundle);

                startActivity(replyIntent);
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

        // Requires extras on the launching intent; onStart repeats this setup each time the
        // activity becomes visible again.
        if (getIntent().getExtras().containsKey(KEY_REPLY_CHILD_MESSAGE)) {
            InstantMessage reply_message = (InstantMessage) getIntent().getExtras().getSerializable(KEY_REPLY_CHILD_MESSAGE);
            InstantMessageThread originThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_REPLY_ORIGIN_THREAD);
            this.personToReplyTo = reply_message.getCreatedByName();
            String to_setter_text = getString(R.string.action_menu_item_reply_message_prefix, reply_message.getCreatedByName());
            getSupportActionBar().setTitle(to_setter_text);
            sendInstantMessageInputView.replyIcon.setVisibility(View.VISIBLE);
            sendInstantMessageInputView.attachmentButton.setVisibility(View.GONE);
            this.childMessageCardView.showChildMessage(reply_message, originThread);
            // Passes the reply message as the parent, so the send input targets that message
            // instead of a thread id.
            setupSendInstantMessageInput(null, null, reply_message);
        }
    }

    /**
     * Names the two compose modes that carry a child message: forwarding and replying.
     */
    public enum ChildMessageSendMethod {
        FORWARD,
        REPLY;
    }
}
