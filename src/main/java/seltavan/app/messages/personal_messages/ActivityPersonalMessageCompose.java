/*
 * Screen for writing and sending a personal message, either new or prefilled from an earlier
 * message passed in the intent extras. Recipients live in currentContacts and are mirrored as
 * removable contact blocks in a flow layout, where new blocks are inserted before its last child.
 * Typing three or more characters in the recipient field runs a server search, and tapping a
 * result adds that person. Send validates the form, builds a PersonalMessageToSend and posts it.
 * Back asks whether to save or discard the draft before returning to the main screen.
 */
package seltavan.app.messages.personal_messages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessageToSend;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.utility.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ActivityPersonalMessageCompose extends BaseActivity {
  /**
   * Extra holding the Serializable PersonalMessage used to prefill the form; it is read only when
   * KEY_COMPOSE_PERSONAL_MESSAGE_FROM_ORIGINAL_CONTENT is also in the extras.
   */
  public static final String KEY_PERSONAL_MESSAGE_DATA = "key_personal_message_data";
  /**
   * Its presence alone, whatever its value, switches onCreate to prefilling from
   * KEY_PERSONAL_MESSAGE_DATA.
   */
  public static final String KEY_COMPOSE_PERSONAL_MESSAGE_FROM_ORIGINAL_CONTENT =
      "key_compose_personal_message_from_original_content";
  /**
   * Optional long extras; when present their values go into the send request as the replied-to and
   * forwarded ids, otherwise null is passed.
   */
  public static final String KEY_IS_REPLIED_ID = "key_is_replied";
  public static final String KEY_IS_FORWARDED_ID = "key_is_forwarded";
  /**
   * Set once a send request is subscribed and cleared by its success or failure handler;
   * sendMessage ignores taps while it is true.
   */
  private boolean sendingMessage = false;

  /**
   * New contact blocks are inserted before this layout's last child, and showAllContacts puts that
   * child back at the end after rebuilding.
   */
  @BindView(R.id.contacts_view_contact_blocks_container_flow_layout)
  FlowLayout contactBlocksContainerFlowLayout;
  /**
   * Either the message from the extras or a fresh one from PersonalMessage.makeNew;
   * saveDraftAndLeave copies the form into it.
   */
  private PersonalMessage personalMessage;

  /**
   * Bound by ActivityPersonalMessageCompose_ViewBinding; its text drives the contact search.
   */
  @BindView(R.id.edit_text_to_content)
  EditText inputContact;
  @BindView(R.id.edit_text_number_input_field_input)
  EditText inputSubject;
  @BindView(R.id.edit_text_compose_main_content)
  EditText inputMainContent;

  /**
   * Every chosen recipient in order, including those beyond the first three that onCreate does not
   * show as blocks; sending and draft saving read this list, not the blocks.
   */
  private ArrayList<PersonSimple> currentContacts = new ArrayList<>();
  /**
   * Looked up by id in onCreate rather than bound; visible only while the recipient field holds at
   * least three characters.
   */
  private BaseRecycleView contactSearchViewResults;
  /**
   * Replaces the default back action with a save-or-discard dialog; both buttons leave the screen,
   * while dismissing the dialog any other way keeps the user here.
   */
  @Override
  public void onBackPressed() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.ic_action_draft);
    builder.setTitle(getString(R.string.compose_dialog_title_save_draft));
    builder.setMessage(getString(R.string.compose_dialog_message_save_draft));
    builder.setPositiveButton(getString(R.string.compose_dialog_save_draft),
        (dialog, which) -> saveDraftAndLeave(dialog, which));
    String discardText = getString(R.string.compose_dialog_discard_draft);
    DialogInterface.OnClickListener discardListener =
        (dialog, which) -> discardDraftAndLeave(dialog, which);
    builder.setNegativeButton(discardText, discardListener);
    builder.create().show();
  }




  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personal_message_compose);
    contactSearchViewResults = getActivity().findViewById(R.id.compose_contact_search_view_results);
    contactSearchViewResults.init(getActivity(), new BaseRecycleViewAdapter());
    contactSearchViewResults.getAdapter().setListInformationItem(
        getString(R.string.error_no_contacts_matched_search_criteria), false);

    inputContact.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches start at three characters: "ab" hides the results list, "abc" shows it and
        // queries the server, and every later change queries again.
        if (s.toString().length() >= 3) {
          contactSearchViewResults.setVisibility(View.VISIBLE);
          fillContactResults(s.toString());
        } else {
          contactSearchViewResults.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    getActivity().findViewById(R.id.action_bar_wrapper).setBackgroundColor(
        getActivity().getColor(R.color.ctAccentColourDarkTheme));
    changeSystemBarColor(getActivity().getColor(R.color.ctAccentColourDarkTheme));
    changeNavigationBarColor(getActivity().getColor(R.color.ctAccentColourDarkTheme));
    // Prefilling only happens when the original-content key is present; otherwise a new empty
    // message is created.
    if (getIntent().getExtras() != null
        && getIntent().getExtras().containsKey(KEY_COMPOSE_PERSONAL_MESSAGE_FROM_ORIGINAL_CONTENT)) {
      personalMessage =
          (PersonalMessage) getIntent().getExtras().getSerializable(KEY_PERSONAL_MESSAGE_DATA);
      // Without the message data there is nothing to prefill, so the screen is left at once.
      if (personalMessage == null) {
        Log.appError("Personal message data was null.");
        goBackToMainUI();
        return;
      }
      inputSubject.setText(personalMessage.getSubject());
      Spanned hdml = Html.fromHtml(personalMessage.getText());
      // String concatenation keeps only the plain text of the parsed HTML, placed below three
      // empty lines to leave room for the new text.
      String textInBox = "\n" + "\n" + "\n" + hdml;
      inputMainContent.setText(textInBox);
      // Without a loaded profile no recipients are prefilled.
      List<PersonSimple> contacts = PersonManager.getPersonProfile() != null
          ? personalMessage.getComposeViewContacts(PersonManager.getPersonProfile())
          : new ArrayList<>();
      // Every contact goes into currentContacts but only the first three get a block; for example,
      // five contacts give three blocks and a " +2 " button.
      int index = 0;
      for (PersonSimple contact : contacts) {
        currentContacts.add(contact);
        if (index < 3) { 
          addContact(currentContacts.get(index));
        }
        ++index;
      }
           // The button shows how many contacts are hidden and is inserted before the last child,
           // like the contact blocks.
           if (currentContacts.size() > 3) {
        ViewContactBlock viewContactBlock = new ViewContactBlock(getActivity());
        String contactsLeft = " +" + String.valueOf(currentContacts.size() - 3) + " ";
        viewContactBlock.makeShowAllButton(contactsLeft);
        viewContactBlock.setOnClickListener(
            (view) -> handleShowAllClicked(viewContactBlock, view));
        contactBlocksContainerFlowLayout.addView(viewContactBlock,
            contactBlocksContainerFlowLayout.getChildCount() - 1);
      }
    } else {
      personalMessage = PersonalMessage.makeNew();
    }

    getActivity().findViewById(R.id.view_personal_message_compose_send).setOnClickListener(
        (view) -> sendMessage(view));
  }

  @Override
  public void onResume() {
    super.onResume();
    BaseActivity.setAnalyticsScreenNameAndSend("Personal-Message-Compose");
  }

  /**
   * Shown in place of results when the contact search request fails.
   */
  private void handleContactSearchError(Throwable throwable) throws Exception {
    contactSearchViewResults.getAdapter().setListInformationItem(
        getString(R.string.error_personal_message_contact_search_fail), false);
  }

  /**
   * Linear scan by person id, used so people already chosen are left out of search results.
   */
  private boolean hasContactAlreadyBeenAdded(long contactId) {
    for (PersonSimple person : currentContacts) {
      if (person.getPersonId() == contactId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the person from the list by equals, then looks for a block with the same full name; if
   * several blocks share that name, the last one found is removed.
   */
  private void removeContact(PersonSimple person) {
    Log.appDebug("Removing contact " + person.getFullName());
    currentContacts.remove(person);
    int viewIndex = -1;
        for (int index = 0; index < contactBlocksContainerFlowLayout.getChildCount(); ++index) {
      if (contactBlocksContainerFlowLayout.getChildAt(index) instanceof ViewContactBlock) {
        if (((ViewContactBlock) contactBlocksContainerFlowLayout.getChildAt(index))
            .getContactName().equals(person.getFullName())) {
          viewIndex = index;
        }
      }
    }
    
    if (viewIndex != -1) {
      contactBlocksContainerFlowLayout.removeViewAt((viewIndex));
    } else {
      Log.appDebug("Invalid contact block, name: " + person.getFullName() + " doesn't exist.");
    }
  }

  /**
   * The block captures this person, so a tap removes exactly this entry from currentContacts.
   */
  private void addContact(PersonSimple person) {
    Log.appDebug("Adding contact " + person.getFullName());
    final ViewContactBlock contactBlock = new ViewContactBlock(getActivity());
    contactBlock.setContactName(person.getFullName());
    contactBlock.setOnClickListener((view) -> removeContactBlockOnClick(contactBlock, person, view));
    // Insert before the last child so that it stays at the end.
    contactBlocksContainerFlowLayout.addView(contactBlock,
        contactBlocksContainerFlowLayout.getChildCount() - 1);
  }

  /**
   * Saves the last child, clears the layout, adds a block for every contact and puts the saved
   * child back at the end; the show-all button goes with the cleared views and is not re-added.
   */
  private void showAllContacts() {
    View moreButton = contactBlocksContainerFlowLayout.getChildAt(
        contactBlocksContainerFlowLayout.getChildCount() - 1);
    contactBlocksContainerFlowLayout.removeAllViews();
    for (PersonSimple person : currentContacts) {
      addContact(person);
    }
    contactBlocksContainerFlowLayout.addView(moreButton);
  }

  /**
   * Skips people already chosen; tapping an item adds the person, clears the field, and empties
   * and hides the list.
   */
  private void addSearchResultItem(ArrayList<BaseListItem> items,
      PersonSimple contact) {
    if (hasContactAlreadyBeenAdded(contact.getPersonId())) {
      return;
    }

    ItemPersonalContact item = new ItemPersonalContact(contact);
    item.setClickListenerListItem(
        new BaseViewHolder.ViewClickListener() {
          @Override
          public void wasClicked(BaseViewHolder viewHolder,
              BaseViewHolder.ClickListenerType type, View view) {
            super.wasClicked(viewHolder, type, view);
            ItemPersonalContact notifyItem = (ItemPersonalContact) viewHolder.getBaseItem();
            currentContacts.add(notifyItem.getPerson());
            addContact(currentContacts.get(currentContacts.size() - 1));
                        // Clearing the field also fires the text watcher, which hides the list
                        // because the length drops below three.
                        inputContact.setText("");
            contactSearchViewResults.getAdapter().setItems(new BaseListItem[]{});
            contactSearchViewResults.getAdapter().setListInformationItem("", false);
            contactSearchViewResults.setVisibility(View.GONE);
          }
        });
    items.add(item);
  }

  /**
   * The no-match item depends on the raw result, so if every person returned was already added the
   * list is simply left empty.
   */
  private void handleContactSearchResults(ArrayList<PersonSimple> result) throws Exception {
    contactSearchViewResults.getAdapter().setListInformationItem("", false);
    ArrayList<BaseListItem> items = new ArrayList<>();
    for (PersonSimple contact : result) {
      addSearchResultItem(items, contact);
    }
    contactSearchViewResults.getAdapter().setItems(items.toArray(new BaseListItem[items.size()]));
    if (result.isEmpty()) {
      contactSearchViewResults.getAdapter().setListInformationItem(
          getString(R.string.error_no_contacts_matched_search_criteria), false);
    }
  }

  /**
   * URL-encodes the term as UTF-8 before passing it to the search call; an encoding failure shows
   * the search error instead, and a loading item stays until a response arrives.
   */
  private void fillContactResults(String searchTerm) {
    if (searchTerm.isEmpty()) {
      Log.appDev("No search results when search for contacts.");
      return;
    }
    String query;
    try {
      query = URLEncoder.encode(searchTerm, "UTF-8");
    } catch (Exception e) {
      contactSearchViewResults.getAdapter().setListInformationItem(
          getString(R.string.error_personal_message_contact_search_fail), false);
      Log.appStackTrace(e);
      return;
    }

    contactSearchViewResults.getAdapter().setListInformationItem(
        getString(R.string.loading_search), false);
    RetrofitSingleton.getAuth().create(PersonalMessagesService.class)
        .searchPersonalMessageParticipants(query)
        .subscribe((items) -> handleContactSearchResults(items),
            (throwable) -> { handleContactSearchError(throwable); });
  }

  private static void collectContactIds(ArrayList<Long> participantIds,
      PersonSimple contact) {
    participantIds.add(contact.getPersonId());
  }


  /**
   * Clears the guard, cancels the sending toast in favour of a success one, deletes the stored
   * draft if this message was one, refreshes the main list and leaves.
   */
  private void handleMessageSent(Toast toast, String response) throws Exception {
    sendingMessage = false;
    toast.cancel();
    Toast.makeText(getActivity(), getString(R.string.personal_messages_sent_success), Toast.LENGTH_SHORT)
        .show();
    if (personalMessage.isDraft()) {
      PersonalMessageDraftController.getInstance().deleteDraftByDraftId(
          personalMessage.getDraftId());
    }
    ActivityMainUI.refreshMessageList(BaseActivity.getLastBaseActivity().getLastBaseActivity());
    goBackToMainUI();
  }

  /**
   * Clears the guard so send can be tapped again; the form keeps its content.
   */
  private void handleMessageSendFailed(Toast toast, Throwable throwable) throws Exception {
    sendingMessage = false;
    toast.cancel();
    Toast.makeText(getActivity(), getString(R.string.error_generic_wrong), Toast.LENGTH_SHORT)
        .show();
  }

  /**
   * Checks in order for a send already running, no recipients and an empty body; each stops before
   * any request is made.
   */
  private void sendMessage(View view) {
    if (sendingMessage) {
      return;
    }
    if (currentContacts.isEmpty()) {
      Toast.makeText(getActivity(), getString(R.string.error_no_recipients_specified),
          Toast.LENGTH_LONG)
          .show();
      return;
    }
    if (inputMainContent.getText().length() == 0) {
      Toast.makeText(getActivity(), getString(R.string.error_no_recipients_specified),
          Toast.LENGTH_LONG)
          .show();
      return;
    }

    Toast infoToast = Toast.makeText(getActivity(), getString(R.string.send_personal_message),
        Toast.LENGTH_SHORT);
    infoToast.show();

    // Reply and forward ids come from the extras, and a missing key gives null, so a new message
    // sends null for both.
    Bundle extras = getIntent().getExtras();

    ArrayList<Long> participantIds = new ArrayList<>();

    for (PersonSimple contact : currentContacts) {
      collectContactIds(participantIds, contact);
    }
    PersonalMessageToSend personalMessageToSend =
        PersonalMessageToSend.createPersonalMessageToSend(extras != null
                && extras.containsKey(KEY_IS_REPLIED_ID)
                ? extras.getLong(KEY_IS_REPLIED_ID)
                : null,
            extras != null
                && extras.containsKey(KEY_IS_FORWARDED_ID)
                ? extras.getLong(KEY_IS_FORWARDED_ID)
                : null,
            participantIds, inputSubject.getText().toString(),
            Html.toHtml(inputMainContent.getText()));

    RetrofitSingleton.getAuth().create(PersonalMessagesService.class)
        .sendPersonalMessage(personalMessageToSend)
        .subscribe((response) -> handleMessageSent(infoToast, response),
                (throwable) -> handleMessageSendFailed(infoToast, throwable));
    // Set after subscribing; either callback clears it again.
    sendingMessage = true;
  }

  /**
   * Only a stored draft is deleted and the list refreshed; a new message is simply dropped.
   */
  private void discardDraftAndLeave(DialogInterface dialog, int which) {
    if (personalMessage.isDraft()) {
      PersonalMessageDraftController.getInstance().deleteDraftByDraftId(
          personalMessage.getDraftId());
            ActivityMainUI.refreshMessageList(BaseActivity.getLastBaseActivity().getLastBaseActivity());
    }
    goBackToMainUI();
    getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.slide_out_top);
  }

  /**
   * Copies subject, HTML body and all recipients into the message before saving, so recipients
   * hidden behind the show-all button are kept too.
   */
  private void saveDraftAndLeave(DialogInterface dialog, int which) {
    personalMessage.setSubject(inputSubject.getText().toString());
    personalMessage.setText(Html.toHtml(inputMainContent.getText()));
    personalMessage.setTo(currentContacts);
    PersonalMessageDraftController.getInstance().saveDraft(personalMessage);
        ActivityMainUI.refreshMessageList(BaseActivity.getLastBaseActivity().getLastBaseActivity());
    
    goBackToMainUI();
    getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.slide_out_top);
  }

  /**
   * Clears its own listener first so the show-all action runs only once per button.
   */
  private void handleShowAllClicked(ViewContactBlock viewContactBlock, View view) {
    viewContactBlock.setOnClickListener(null);
    showAllContacts();
  }

  /**
   * Clears the listener so repeated taps on this block do not call removeContact again.
   */
  private void removeContactBlockOnClick(ViewContactBlock viewContactBlock, PersonSimple person,
      View view) {
    viewContactBlock.setOnClickListener(null);
    removeContact(person);
  }


}
