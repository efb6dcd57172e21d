/*
 * Lets the user pick participants for a new instant message thread, or add participants to an
 * existing thread passed in the intent. Setup runs as a chain: onCreate requests the permissions,
 * their handler requests the settings, and only the settings handler builds the screen. On a
 * connectivity error, either step falls back to data cached in the error. Chosen recipients live
 * in the input view's NewThreadContactHolder, and the list is rebuilt from that holder plus the
 * thread's existing participants. Typing two or more characters swaps the list for server search
 * results. Pressing back on an existing thread with new selections sends an add-participants
 * update, and a successful update opens the thread.
 */
package seltavan.app.messages.instant_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;

import seltavan.app.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityCreateOrEditInstantMessageThread extends BaseActivity {
    /**
     * Assigned only in gotInstantMessageSettingsFromAPI. The search watcher that produces
     * clickable results is also registered there, so the click listener's maximum-participant
     * check runs only after this field is set.
     */
    private InstantMessageSettings instantMessageSettings;
    private InstantMessagePermissions instantMessagePermissions;
    /**
     * Intent extra holding a serialized InstantMessageThread. Its presence switches the screen
     * into edit mode for that thread.
     */
    public static String KEY_FULL_THREAD = "full_thread";

    @BindView(R.id.activity_create_message_users_input_layout_back_arrow)
    RelativeLayout participantsInputLayoutBackArrow;

    @BindView(R.id.activity_create_message_users_input_layout)
    LinearLayout participantsInputLayout;

    @BindView(R.id.activity_create_message_users_input)
    EditText participantsInput;

    @BindView(R.id.activity_compose_message_recycle_view_users)
    BaseRecycleView recycleViewParticipants;

    @BindView(R.id.send_instant_message_input_view)
    SendInstantMessageInputView sendInstantMessageInputView;

    @BindView(R.id.warning_pop_up)
    WarningPopUpDialog warningPopUpDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.line_item_create_message_lightbulb_container)
    LinearLayout threadTypeChooser;

    @BindView(R.id.send_as_individual_messages_check_box)
    CheckBox sendAsIndividualMessagesCheckBox;

    private boolean isNewThread;
    private int existingParticipantCount;
    private InstantMessageThread instantMessageThread;
    private ProgressDialog uploadingFile;
    /**
     * Label of the first recipient picked while the total participant count is exactly 1. It is
     * used in the "cannot send" warning text.
     */
    private String createThreadName;

    /**
     * Callbacks from the input view. A created thread refreshes the main message list and opens
     * the new thread; a forbidden send shows the warning pop-up with its close button.
     */
    private SendInstantMessageInputView.SendInstantMessageInterface sendInstantMessageInterface = new SendInstantMessageInputView.SendInstantMessageInterface() {

        @Override
        public void newThreadCreated(InstantMessageThread instantMessageThreadResult) {
            super.newThreadCreated(instantMessageThreadResult);
            ActivityMainUI.refreshMessageList(getActivity());
            FragmentInstantMessages.openThread(getActivity(), instantMessageThreadResult.getInstantMessageThreadId());
        }

        @Override
        public void messageSentForbidden() {
            super.messageSentForbidden();

            RelativeLayout.LayoutParams relativeLayoutParams = ((RelativeLayout.LayoutParams) recycleViewParticipants.getLayoutParams());

            warningPopUpDialog.setVisibility(View.VISIBLE);
            warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
            // Lays the participant list out above the divider so the list and the warning pop-up
            // are arranged against that divider.
            relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.delete_confirm_thread_divider_sendmessage);

            warningPopUpDialog.setWarningPrimaryText(getString(R.string.warning_cannot_send_message_to_x_participants, createThreadName));

        }
    };

    /**
     * Removes a selected contact from the holder and rebuilds the list. A contact without an id is
     * only logged, and the list stays unchanged.
     */
    private void deleteButtonPressed(ListItemInstantMessageContact listItemInstantMessageContact) {
        if (listItemInstantMessageContact.getId() != null) {
            sendInstantMessageInputView.getNewThreadContactHolder().removeContact(listItemInstantMessageContact);
            fillCurrentThreadContactsInList();
        } else {
            Log.appError("ID was null when trying to remove new contact,");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_send_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as the back key, so leaving this way can
        // also trigger the participant update.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns empty extras instead of the activity's default ones, so view models built through
     * the default factory receive no intent arguments or saved-state data from this activity.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Attachment picker results are handled by the input view. The null check skips forwarding
        // when the bound view is absent.
        if (sendInstantMessageInputView != null) {
            sendInstantMessageInputView.onAttachmentActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts any pending participant update before the activity finishes. The update's result
        // callback opens the thread afterwards.
        checkIfThreadUpdatedThenUpdate();

        super.onBackPressed();
    }

    /**
     * Sends an update only when editing an existing thread and the holder has a person recipient,
     * a course id or a project id. Every other case leaves with the shrink animation. Only person
     * recipient ids are sent; if that array is null or empty, updateThreadParticipants reports
     * false without making a request.
     */
    private void checkIfThreadUpdatedThenUpdate() {
        if (instantMessageThread != null) {
            if (sendInstantMessageInputView.getNewThreadContactHolder().getPersonRecipients().size() > 0 ||
                    sendInstantMessageInputView.getNewThreadContactHolder().getCourseId() != null ||
                    sendInstantMessageInputView.getNewThreadContactHolder().getProjectId() != null) {
                checkIfThreadUpdatedThenUpdate(instantMessageThread, sendInstantMessageInputView.getNewThreadContactHolder().getPersonRecipientsIds());
            } else {
                goBackOneActivity();
            }
        } else {
            goBackOneActivity();
        }
    }

    private void goBackOneActivity() {
        // Calls the superclass directly so the update check is not repeated. The transition is
        // then overridden with the shrink-to-top-right animation.
        super.onBackPressed();
        getActivity().overridePendingTransition(R.anim.anim_shrink_to_top_right, R.anim.anim_shrink_to_top_right_resume);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_message_thread);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Compares the whole flags value for equality, so the title is set only when
        // FLAG_ACTIVITY_PREVIOUS_IS_TOP is the sole flag; any other flag alongside it skips the
        // title.
        if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP) {
            setTitle(getString(R.string.message_create_title));
        }
        // The toolbar stays hidden; loadExistingThread shows it again only for threads whose
        // participants cannot be edited.
        getSupportActionBar().hide();
        recycleViewParticipants.init(getActivity(), new BaseRecycleViewAdapter());
        // Starts with an empty information text. Search, error and participant-count texts later
        // replace it.
        recycleViewParticipants.getAdapter().setListInformationItem("", false);
        // Only permissions are requested here. Their handler chains the settings request, so the
        // screen is configured only after both have arrived or been read from cache.
        RetrofitSingleton
                .getAuth()
                .create(InstantMessageService.class)
                .getInstantMessageThreadPermissions()
                .subscribe(this::gotInstantMessagePermissionsFromAPI, throwable -> handlePermissionsError(throwable));

        recycleViewParticipants.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setAnalyticsScreenNameAndSend("InstantMessage-Edit-Mode");
    }

    /**
     * Sets the default hint first and switches to the course hint when the permissions allow
     * course search. A null permissions object keeps the default hint and is still passed on to
     * the input view later.
     */
    private void gotInstantMessagePermissionsFromAPI(InstantMessagePermissions instantMessagePermissions) {
        participantsInput.setHint(TextUtils.getStandardOrHigherEducationString(R.string.instant_message_select_participants_hint));
        this.instantMessagePermissions = instantMessagePermissions;
        if (instantMessagePermissions != null && instantMessagePermissions.canSearchForCourses()) {
            participantsInput.setHint(TextUtils.getStandardOrHigherEducationString(R.string.instant_message_select_participants_or_course_hint));
        }
        SignalRFallbackHandler
                .getInstance()
                .getInstantMessageSettings()
                .subscribe(this::gotInstantMessageSettingsFromAPI, throwable -> handleInstantMessageSettingsError(throwable));
    }

    /**
     * Builds the screen once settings are known. The thread extra decides between edit and create
     * mode, and then the search watcher, check box, back arrow and list observer are wired. Until
     * a recipient exists, the input view is told it has none.
     */
    private void gotInstantMessageSettingsFromAPI(InstantMessageSettings instantMessageSettings) {
        this.instantMessageSettings = instantMessageSettings;

        sendInstantMessageInputView.setHasRecipient(false);
        CheckBox checkBox = (CheckBox) findViewById(R.id.send_as_individual_messages_check_box);
        sendInstantMessageInputView.setInstantMessagePermissions(instantMessagePermissions);

        isNewThread = !getIntent().hasExtra(KEY_FULL_THREAD);

        //Setup views:
        if (!isNewThread) {
            //Existing thread:
            try {
                loadExistingThread((InstantMessageThread) getIntent().getExtras().getSerializable(KEY_FULL_THREAD));
                sendInstantMessageInputView.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.appError("An invalid intent was supplied when going to ActivityCreateOrEditInstantMessageThread");
                goBackToMainUI();
            }

        } else {
            //New thread:
            participantsInputLayout.setVisibility(View.VISIBLE);
            // Passing no thread id makes the input view create a new thread when the first message
            // is sent; newThreadCreated then receives the result.
            sendInstantMessageInputView.init(this, null, sendInstantMessageInterface, null, null);
            // Attachments stay off until the list observer sees at least one item.
            sendInstantMessageInputView.disableAttachmentButton();
            loadContactList(null);
        }

        //Text change filter
        participantsInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable text) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than two characters shows the current selection, so "a" lists the chosen
                // contacts while "an" starts a server search. Clearing the field after adding a
                // contact also returns here.
                if (s.toString().length() < 2) {
                    fillCurrentThreadContactsInList();
                } else {
                    fillContactsFromSearchResults(s.toString());
                }
            }
        });

        checkBox.setOnCheckedChangeListener((compoundButton, newState) -> {
            // Stores the user's choice in the holder, which is used when the message is sent.
            sendInstantMessageInputView.getNewThreadContactHolder().setSendAsIndividualMessages(newState);
        });


        //Setup backbutton:
        participantsInputLayoutBackArrow.setOnClickListener(view -> {
            onBackPressed();
        });


        //Setup recyclerview callback:
        recycleViewParticipants.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (recycleViewParticipants.getAdapter().getItemCount() > 0) {
                    sendInstantMessageInputView.enableAttachmentButton();
                    sendInstantMessageInputView.setHasRecipient(true);
                    sendInstantMessageInputView.enableSendTextButton();
                } else {
                    sendInstantMessageInputView.disableAttachmentButton();
                    sendInstantMessageInputView.disableSendTextButton();
                    sendInstantMessageInputView.setHasRecipient(false);
                }
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        dismissUploadingFileProgress();
    }

    /**
     * Dismisses only a dialog that is showing and then drops the reference, so a second call does
     * nothing.
     */
    private void dismissUploadingFileProgress() {
        if (uploadingFile != null && uploadingFile.isShowing()) {
            uploadingFile.dismiss();
            uploadingFile = null;
        }
    }

    /**
     * Tap handler for search result rows. Checks run in this order: maximum size, missing
     * recipient, a person who cannot receive, and duplicate. Only a recipient that passes all of
     * them is added.
     */
    private BaseViewHolder.ViewClickListener baseViewHolderClickListener = new BaseViewHolder.ViewClickListener() {
        @Override

        public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
            super.wasClicked(baseViewHolder, clickListenerType, view);
            ListItemInstantMessageContact instantMessageContact = ((ListItemInstantMessageContact) baseViewHolder.getBaseItem());

            //check for max participants:

            long currentParticipants = instantMessageContact.getInstantMessageRecipient().getParticipantsCount() + ((instantMessageThread != null) ? instantMessageThread.getParticipants().size() : 0);
            long totalParticipants = currentParticipants + sendInstantMessageInputView.getNewThreadContactHolder().countAllParticipants();

            // A total of exactly 1 means a single person is being picked as the first recipient of
            // a new thread, so that person's label names it.
            if (totalParticipants == 1) {
                createThreadName = instantMessageContact.getLabel();
            }

            // The limit comes from the settings; going over it shows an alert and adds nothing.
            if (totalParticipants > instantMessageSettings.getMaxParticipantsInAMessageThread()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getActivity().getString(R.string.instant_message_exceeds_maximum_recipients));

                alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.ok), null);
                alertDialogBuilder.create().show();
            } else {
                if (instantMessageContact.getInstantMessageRecipient() == null) {
                    Log.appError("instantMessageContact.getInstantMessageRecipient() was null.");
                    return;
                }
                // Rejects a "Person" recipient marked as unable to receive, whether that flag
                // comes from the person object or from the recipient. Such a rejection is only
                // logged, and the user sees no message.
                if ((instantMessageContact.getPersonSimple() != null && !instantMessageContact.getPersonSimple().isCanReceive()
                        && instantMessageContact.getInstantMessageRecipient().getTypeName().equals("Person")) ||
                        instantMessageContact.getInstantMessageRecipient() != null
                                && !instantMessageContact.getInstantMessageRecipient().isCanReceive()
                                && instantMessageContact.getInstantMessageRecipient().getTypeName().equals("Person")) {
                    Log.appError("Participant can't receive.");
                    return;
                }


                // Tapping an already added recipient does nothing. Clearing the field after an add
                // fires the watcher with an empty string, which brings back the selection list.
                if (!hasContactAlreadyBeenAdded(instantMessageContact.getInstantMessageRecipient())) {
                    sendInstantMessageInputView.getNewThreadContactHolder().addNewContact(instantMessageContact.getInstantMessageRecipient());
                    fillCurrentThreadContactsInList();
                    participantsInput.setText("");
                }
            }
        }
    };

    /**
     * Builds a row for a selected contact with a remove action. After removal, focus moves to the
     * send blocker and a focus event is sent so TalkBack announces the change. Clicks are
     * registered for two view ids, but only the remove button acts.
     */
    private ListItemInstantMessageContact createListItemContact(InstantMessageRecipient instantMessageRecipient) {
        ListItemInstantMessageContact listItemInstantMessageContact = new ListItemInstantMessageContact(instantMessageRecipient);
        listItemInstantMessageContact.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
            @Override
            public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View view) {
                super.wasClicked(baseViewHolder, clickListenerType, view);
                if (view.getId() == R.id.removeParticipantButton) {
                    deleteButtonPressed(listItemInstantMessageContact);
                    findViewById(R.id.sendblocker).clearFocus();
                    findViewById(R.id.sendblocker).requestFocus();
                    //Announce the change to talkback:
                    findViewById(R.id.sendblocker).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }

            }
        }, new int[]{R.id.removeParticipantButton, R.id.list_item_send_instant_message_discussion_group});

        return listItemInstantMessageContact;
    }


    /**
     * Shows the input view only for a new thread with no thread given. A new thread focuses the
     * participant field and opens the keyboard 500 ms later on this thread's looper, after the
     * layout has settled; an existing thread makes the layout focusable in touch mode.
     */
    private void loadContactList(InstantMessageThread instantMessageThread) {
        //If it's a new thread show the message input
        if (instantMessageThread == null && isNewThread) {
            sendInstantMessageInputView.setVisibility(View.VISIBLE);
        } else {
            sendInstantMessageInputView.setVisibility(View.GONE);
        }
        //If it's a new thread open keyboard on participants list
        if (isNewThread) {
            participantsInputLayout.setFocusableInTouchMode(false);
            participantsInput.requestFocus();
            //Open keyboard with a slight delay.
            Handler handler = new Handler();
            handler.postDelayed(this::showSoftKeyboardOnParticipants, 500);
        } else {
            participantsInputLayout.setFocusableInTouchMode(true);
        }

        //Fill listview:
        fillCurrentThreadContactsInList();
    }

    /**
     * URL-encodes the query as UTF-8 before the request. If encoding fails, an error text is shown
     * and no request is made.
     */
    private void fillContactsFromSearchResults(String searchString) {
        //Try to encode search string:
        String encodedSearchString;
        try {
            encodedSearchString = URLEncoder.encode(searchString, "UTF-8");
        } catch (Exception e) {
            recycleViewParticipants.getAdapter().setListInformationItem(getString(R.string.an_error_has_occurred), false);
            Log.appStackTrace(e);
            return;
        }

        // The message input and thread-type chooser are hidden while search results occupy the
        // list; fillCurrentThreadContactsInList shows them again.
        sendInstantMessageInputView.setVisibility(View.GONE);
        threadTypeChooser.setVisibility(View.GONE);

        // Null for a new thread, otherwise the thread's id, which goes along with the search
        // request.
        Long existingThreadId = instantMessageThread != null ?
                instantMessageThread.getInstantMessageThreadId() :
                null;

        recycleViewParticipants.getAdapter().setListInformationItem(getString(R.string.searching_ellipsis), false);
        RetrofitSingleton
                .getAuth()
                .create(InstantMessageService.class)
                .searchInstantMessageParticipants(encodedSearchString, existingThreadId)
                .subscribe(recipients -> handleSearchResults(encodedSearchString, recipients), e -> handleSearchError(e));
    }

    /**
     * Rebuilds the list: newly selected contacts first, as removable rows, then the existing
     * thread's participants as rows without a click listener. It also decides whether the
     * individual-message chooser is shown and sets the count header.
     */
    private void fillCurrentThreadContactsInList() {
        SendInstantMessageInputView.NewThreadContactHolder contactHolder = sendInstantMessageInputView.getNewThreadContactHolder();
        if (isNewThread) {
            sendInstantMessageInputView.setVisibility(View.VISIBLE);
        }
        ArrayList<BaseListItem> baseListItems = new ArrayList<>();

        for (InstantMessageRecipient resultItem2 : contactHolder.getAllRecipients()) {
            addContactItem(baseListItems, resultItem2);
        }

        if (this.instantMessageThread != null && this.instantMessageThread.getParticipants() != null) {
            for (PersonSimple person : this.instantMessageThread.getParticipants()) {
                baseListItems.add(new ListItemInstantMessageContact(person));
            }
        }
        recycleViewParticipants.getAdapter().setItems(baseListItems.toArray(new BaseListItem[baseListItems.size()]));

        recycleViewParticipants.scrollToTopOfList();

        // The holder decides from the thread mode, permissions and settings whether the
        // send-as-individual-messages chooser appears.
        if (sendInstantMessageInputView.getNewThreadContactHolder().canSendAsIndividualMessages(
                isNewThread,
                instantMessagePermissions,
                instantMessageSettings
        )) {
            threadTypeChooser.setVisibility(View.VISIBLE);
        } else {
            threadTypeChooser.setVisibility(View.GONE);
        }

        // An empty list leaves the previous information text in place.
        if (baseListItems.size() > 0) {
            String participantsString = getString(R.string.instant_message_participants);

            // Adds selected participants to existing members. For example, 2 selected plus 3
            // members shows the count text with 5, while a total of 1 keeps the plain participants
            // label.
            long participantCount = sendInstantMessageInputView.getNewThreadContactHolder().countAllParticipants() +
                    (instantMessageThread != null ? instantMessageThread.getParticipants().size() : 0);

            if (participantCount > 1) {
                participantsString = getString(R.string.instant_message_x_participants, String.valueOf(participantCount));
            }
            recycleViewParticipants.getAdapter().setListInformationItem(participantsString, false);
        }

    }

    /**
     * A null thread logs an error and goes back. Otherwise it stores the thread, which the count,
     * duplicate checks and update depend on, and ties the input view to the thread's id.
     */
    private void loadExistingThread(InstantMessageThread instantMessageThread) {
        if (instantMessageThread == null) {
            Log.appError("Unable to get instant message thread ActivityCreateOrEditInstantMessageThread");
            onBackPressed();
        } else {
            this.instantMessageThread = instantMessageThread;

            sendInstantMessageInputView.init(this, instantMessageThread.getInstantMessageThreadId(), sendInstantMessageInterface, null, null);

            participantsInput.setHint(getString(R.string.instant_message_add_or_remove_participants));

            // isNewThread is false here, so this hides the input view and only makes the
            // participant layout focusable.
            loadContactList(instantMessageThread);

            if (instantMessageThread.getParticipants().size() > 0) {
                sendInstantMessageInputView.enableAttachmentButton();
            } else {
                sendInstantMessageInputView.disableAttachmentButton();
            }
            // Course, group placeholder, project and collaboration threads, and any thread that
            // cannot be edited or is closed, become a read-only details view with the toolbar
            // shown. Any other thread gets the participant input and divider.
            if (instantMessageThread.getType().equals("Course") ||
                    instantMessageThread.getType().equals("GroupPlaceHolder") ||
                    instantMessageThread.getType().equals("Project") ||
                    instantMessageThread.getType().equals("Collaboration") ||
                    !instantMessageThread.canEditGroupThread() ||
                    instantMessageThread.isClosed()) {
                getSupportActionBar().setTitle(R.string.instant_message_group_details);
                getSupportActionBar().show();
            } else {
                participantsInputLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.delete_confirm_thread_divider_sendmessage).setVisibility(View.VISIBLE);
                participantsInputLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the information text changes; the rows already in the list stay.
     */
    private void handleSearchError(Throwable throwable) throws Exception {
        recycleViewParticipants.getAdapter().setListInformationItem(getString(R.string.an_error_has_occurred), false);
    }

    /**
     * Drops responses that no longer match the field. If "an" and "ann" are both in flight and
     * "an" arrives while the field shows "ann", that result is ignored. Results are also ignored
     * when the field now holds fewer than two characters.
     */
    private void handleSearchResults(String searchStringEncoded, ArrayList<InstantMessageRecipient> instantMessageRecipientsFromBody) throws Exception {
        try {
            String searchString = URLDecoder.decode(searchStringEncoded, "UTF-8");
            String participantsText = participantsInput.getText().toString();
            if (participantsText.length() >= 2) {
                if (participantsText.equals(searchString)) {
                    recycleViewParticipants.getAdapter().setItems(makeListOfParticipants(instantMessageRecipientsFromBody));
                    // An empty result shows "no results"; otherwise the information text is
                    // cleared.
                    if (instantMessageRecipientsFromBody.isEmpty()) {
                        recycleViewParticipants.getAdapter().setListInformationItem(getString(R.string.no_results), false);
                    } else {
                        recycleViewParticipants.getAdapter().setListInformationItem("", false);
                    }
                }
            }
        } catch (Exception e) {
            recycleViewParticipants.getAdapter().setListInformationItem(getString(R.string.an_error_has_occurred), false);
            Log.appStackTrace(e);
        }
    }

    /**
     * Keeps only search results that are neither existing members nor already selected, so they
     * cannot be added twice.
     */
    private BaseListItem[] makeListOfParticipants(ArrayList<InstantMessageRecipient> instantMessageRecipientsFromBody) {
        ArrayList<BaseListItem> baseListItems = new ArrayList<>();
        // Only recipients that are not already part of the thread
        for (InstantMessageRecipient resultItem : instantMessageRecipientsFromBody) {
            if (isRecipientNotAdded(resultItem)) {
                addParticipantItem(baseListItems, resultItem);
            }
        }

        return baseListItems.toArray(new BaseListItem[baseListItems.size()]);
    }

    private void addContactItem(List<BaseListItem> baseListItems, InstantMessageRecipient resultItem) {
        baseListItems.add(createListItemContact(resultItem));
    }

    /**
     * Search rows get the shared add-on-tap listener rather than the remove listener used for
     * selected contacts.
     */
    private void addParticipantItem(ArrayList<BaseListItem> baseListItems, InstantMessageRecipient resultItem) {
        ListItemInstantMessageContact listItemInstantMessageContact = new ListItemInstantMessageContact(resultItem);
        listItemInstantMessageContact.setClickListenerListItem(baseViewHolderClickListener);
        baseListItems.add(listItemInstantMessageContact);
    }

    /**
     * Uses settings cached in a no-connectivity error as if they came from the server. Without a
     * cache, the failure is only logged and the screen is never set up.
     */
    private void handleInstantMessageSettingsError(Throwable throwable) throws Exception {
        InstantMessageSettings instantMessageSettings = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessageSettings.class, throwable);

        if (instantMessageSettings != null) {
            gotInstantMessageSettingsFromAPI(instantMessageSettings);
        } else {
            Log.appError("Failed to get instant message settings. Message: " + throwable.getMessage());
        }
    }

    /**
     * Cached permissions continue the chain normally. Without them the failure is logged, and the
     * settings request and screen setup never run.
     */
    private void handlePermissionsError(Throwable throwable) throws Exception {
        InstantMessagePermissions instantMessagePermissions = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessagePermissions.class, throwable);

        if (instantMessagePermissions != null) {
            gotInstantMessagePermissionsFromAPI(instantMessagePermissions);
        } else {
            Log.appError("Failed to get instant message permissions. Message: " + throwable.getMessage());
        }
    }

    private void showSoftKeyboardOnParticipants() {
        showSoftKeyboard(participantsInput);
    }

    /**
     * For a "Person" recipient, the existing members are checked by person id first. Every
     * recipient type is then checked against the holder's selection.
     */
    private boolean hasContactAlreadyBeenAdded(InstantMessageRecipient instantMessageRecipient) {
        if (instantMessageRecipient.getTypeName().equals("Person") && this.instantMessageThread != null && this.instantMessageThread.getParticipants() != null) {
            for (PersonSimple person : this.instantMessageThread.getParticipants()) {
                if (person.getPersonId() == instantMessageRecipient.getId()) {
                    return true;
                }
            }
        }

        return sendInstantMessageInputView.getNewThreadContactHolder().containsRecipient(instantMessageRecipient);
    }


    /**
     * Shows an "updating" toast and sends the update. On success the thread is opened; on a failed
     * request the error handler shows its own toast.
     */
    private void checkIfThreadUpdatedThenUpdate(InstantMessageThread instantMessageThread, Long[] recipientIds) {

        Toast.makeText(this, getString(R.string.updating_participants), Toast.LENGTH_SHORT).show();

        updateThreadParticipants(
                instantMessageThread.getInstantMessageThreadId(),
                recipientIds,
                new Action<Boolean>() {
                    @Override
                    public void invoke(Boolean successful) {
                        super.invoke(successful);
                        if (successful) {
                            FragmentInstantMessages.openThread(getActivity(), instantMessageThread.getInstantMessageThreadId());
                        }
                    }
                }
        );
    }

    private void updateThreadParticipants(Long instantMessageThreadId, Long[] recipientIds, Action<Boolean> onDone) {
        // A null or empty id array reports false without a request or a toast.
        if (recipientIds == null || recipientIds.length == 0) {
            onDone.invoke(false);
        } else {

            // Copies the ids into a list for the add-participants request body.
            ArrayList<Long> arrayList = new ArrayList<>();
            Collections.addAll(arrayList, recipientIds);

            RetrofitSingleton
                    .getAuth()
                    .create(InstantMessageService.class)
                    .updateInstantMessageThread(
                            instantMessageThreadId,
                            InstantMessageThreadUpdateV1.createAddParticipants(instantMessageThreadId, arrayList)
                    )
                    .subscribe(
                            instantMessageThreadResult -> ActivityCreateOrEditInstantMessageThread.handleUpdateParticipantsSuccess(onDone, instantMessageThreadResult),
                            apiError -> handleUpdateParticipantsError(onDone, apiError));
        }
    }

    /**
     * Shows the failure toast and reports false, so the caller opens nothing.
     */
    private void handleUpdateParticipantsError(Action onDone, Throwable apiError) throws Exception {
        Toast.makeText(getActivity(), getString(R.string.unable_to_update_participants), Toast.LENGTH_SHORT).show();
        onDone.invoke(false);
    }

    /**
     * The returned thread is not used; the callback only receives true.
     */
    private static void handleUpdateParticipantsSuccess(Action onDone, InstantMessageThread instantMessageThread) throws Exception {
        onDone.invoke(true);
    }

    /**
     * Negation used to filter search results in makeListOfParticipants.
     */
    private boolean isRecipientNotAdded(InstantMessageRecipient instantMessageRecipient) {
        return !hasContactAlreadyBeenAdded(instantMessageRecipient);
    }
}
