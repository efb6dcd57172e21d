/*
 * Shows a paged list of personal message previews, with saved drafts placed ahead of received
 * messages on the first page. ListViewWithPagination asks for each page through its DataInterface,
 * which calls the messages service built from RetrofitSingleton. The success and failure handlers
 * hand the list items back through DataResult, publish the unread count as a local broadcast and
 * switch between the list and the empty view. The draft cache is loaded in onCreateView before the
 * list is initialised, so page 0 can merge drafts into the server results. The shared floating
 * action button is shown or hidden as the fragment's view pager page resumes or pauses.
 */
package seltavan.app.messages.personal_messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PersonalMessageDraftController;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessageList;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a list of {@link PersonalMessagePreview}.
 */
public class FragmentPersonalMessages extends BaseFragment {

    /**
     * Paged list whose adapter is filled through the DataResult callbacks and read back both to
     * count unread messages and to decide the empty state.
     */
    @BindView(R.id.listViewWithPagination)
    ListViewWithPagination listViewWithPagination;

    /**
     * Shown in place of the list whenever the adapter holds no real message items; see
     * checkEmptyView.
     */
    @BindView(R.id.no_content)
    View emptyView;

    /**
     * Holds the subscription of every page request so they can all be disposed together in
     * onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public FragmentPersonalMessages() {
        // Default fragment
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = createThisViewAndBind(inflater, container, R.layout.fragment_personal_messages);

        // Drafts are loaded here, before init, so that the first page request can merge them into
        // the server list in handlePersonalMessagesLoaded.
        PersonalMessageDraftController.getInstance().loadDraftCache();

        // Supplies the list's empty, loading, disabled and failure texts; each page the list needs
        // is routed to getPersonalMessages together with the DataResult that must receive it.
        listViewWithPagination.init((BaseActivity) getActivity(), false, getString(R.string.no_messages), getString(R.string.pagination_loading_more),
                getString(R.string.this_feature_is_disabled), getString(R.string.failed_to_retrieve_messages), getString(R.string.failed_loading_messages),
                new ListViewWithPagination.DataInterface() {
                    @Override
                    public void requestItems(int pageNumber, final ListViewWithPagination.DataResult dataResult) {
                        super.requestItems(pageNumber, dataResult);
                        getPersonalMessages(pageNumber, dataResult);
                    }
                });

        return rootView;
    }

    @Override
    public void onFragmentViewPagerPause() {
        super.onFragmentViewPagerPause();
        // Only the main activity owns the shared floating button; clearing its listener as well as
        // hiding it stops a tap from opening the compose screen while another page is showing.
        if (getActivity() instanceof ActivityMainUI) {
            ((ActivityMainUI) getActivity()).getFloatingActionButton().hide();
            ((ActivityMainUI) getActivity()).getFloatingActionButton().setOnClickListener(null);
        }
    }

    @Override
    public void onFragmentViewPagerResume() {
        super.onFragmentViewPagerResume();
        // Visibility and click handling are decided from the person's profile; see
        // setFloatingActionButton.
        setFloatingActionButton(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again every time the fragment resumes, with the same flag refresh
        // uses, so returning from the compose or view screens this fragment opens reloads it.
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page that is still on its way would otherwise reach a fragment without an activity.
        compositeDisposable.dispose();
    }

    @Override
    public void refresh() {
        super.refresh();
        listViewWithPagination.requestItems(true);
    }

    /**
     * Counts only real items, ignoring the adapter's temporary items and text, so a list holding
     * nothing but such rows still counts as empty.
     */
    private void checkEmptyView() {
        if (listViewWithPagination.getBaseRecycleView().getAdapter().getItemCountExcludingTemporaryItemsAndText() > 0) {
            emptyView.setVisibility(View.GONE);
            listViewWithPagination.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listViewWithPagination.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized on the fragment instance; it only delegates to the request method.
     */
    private synchronized void getPersonalMessages(final int pageNumber, final ListViewWithPagination.DataResult dataResult) {
        getPersonalMessagesFromPerson(pageNumber, dataResult);
    }

    private void getPersonalMessagesFromPerson(final int pageNumber, final ListViewWithPagination.DataResult dataResult) {
        // A service proxy is created for every page request from RetrofitSingleton.getAuth().
        final PersonalMessagesService personalMessagesService = RetrofitSingleton.getAuth().create(PersonalMessagesService.class);

        // The page number and the list's own page size go to the server; the subscription is kept
        // so onDestroy can dispose it, and both outcomes are passed on with the same DataResult.
        compositeDisposable.add(personalMessagesService.getListOfPersonalMessages(pageNumber, listViewWithPagination.getPageSize()).subscribe(
                result -> handlePersonalMessagesLoaded(pageNumber, dataResult, result),
                exception -> handlePersonalMessagesLoadFailed(dataResult, exception)));
    }

    /**
     * Only page 0 merges drafts; every other page is shown as the server returned it. Example: the
     * server sends messages received at 5000 and 3000 ms and one draft exists; after sorting the
     * draft comes first, then 5000, then 3000.
     */
    private void handlePersonalMessagesLoaded(int pageNumber, final ListViewWithPagination.DataResult dataResult,
                                              final PersonalMessageList personalMessageList) throws Exception {
        // if first page and the draft controller has any drafts we need to sort the list. Drafts are to go first.
        if (pageNumber == 0 && PersonalMessageDraftController.getInstance().getListOfDraftPreviews() != null) {
            personalMessageList.getPersonMessageList().addAll(PersonalMessageDraftController.getInstance().getListOfDraftPreviews());
            Collections.sort(personalMessageList.getPersonMessageList(), draftPersonalMessageComparator());
        }
        dataResult.gotBaseListItems(convertMessagesToListItems(personalMessageList.getPersonMessageList()));
        // Sent after the items are handed over, since the count is read from whatever the adapter
        // holds at that moment; the empty check follows for the same reason.
        sendUnreadMessagesCountToTabLayout(null);
        checkEmptyView();
    }

    private void handlePersonalMessagesLoadFailed(final ListViewWithPagination.DataResult dataResult, final Throwable e)
            throws Exception {
        // A forbidden response means the feature is off: the list shows its disabled text, the tab
        // badge is forced to 0 instead of counted, and the compose button is hidden.
        if (RetrofitSingleton.isHttpForbidden(e)) {
            Log.appDev("The feature was disabled when making a request for more personal messages");
            dataResult.featureDisabled();
            sendUnreadMessagesCountToTabLayout(0);
            if (getActivity() instanceof ActivityMainUI) {
                ((ActivityMainUI) getActivity()).getFloatingActionButton().hide();
            }
        } else {
            Log.appError("Unable to get messages : " + e.getMessage());
            e.printStackTrace();
            // Any other failure lets the list show its failure text, then the empty view is
            // re-evaluated against whatever items remain.
            dataResult.failedToGetList();
            checkEmptyView();
        }
    }

    /**
     * Wraps each preview in a ListItemPersonalMessage in input order and gives every item its own
     * click listener; an empty input yields an empty array.
     */
    private BaseListItem[] convertMessagesToListItems(final List<PersonalMessagePreview> personalMessagePreviews) {
        final List<BaseListItem> baseListItems = new ArrayList<>();

        for (final PersonalMessagePreview personalMessagePreview : personalMessagePreviews) {
            ListItemPersonalMessage listItemPersonalMessage = new ListItemPersonalMessage(getContext(), personalMessagePreview);
            listItemPersonalMessage.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                @Override
                public void wasClicked(final BaseViewHolder baseViewHolder,
                                       final BaseViewHolder.ClickListenerType
                                                       clickListenerType, View view) {
                    super.wasClicked(baseViewHolder, clickListenerType, view);
                    // The item is taken from the clicked holder rather than from the loop
                    // variable, so the listener acts on whatever item that holder currently shows.
                    ListItemPersonalMessage listItemPersonalMessageClicked = (ListItemPersonalMessage) baseViewHolder.getBaseItem();

                    // Marking read changes the item's background and arrow, so the row is redrawn
                    // and the unread count is resent before navigating.
                    if (!listItemPersonalMessageClicked.isRead()) {
                        listItemPersonalMessageClicked.setIsRead();
                        listViewWithPagination.getBaseRecycleView().getAdapter().notifyItemChanged(baseViewHolder.getCurrentPosition());
                        sendUnreadMessagesCountToTabLayout(null);
                    }

                    // Drafts open the compose screen with the stored draft looked up by its draft
                    // id; if the controller has no draft for that id, a toast is shown and nothing
                    // opens.
                    if (listItemPersonalMessageClicked.isDraft()) {
                        PersonalMessage personalMessage = PersonalMessageDraftController.getInstance().getDraftViaMessageId
                                (listItemPersonalMessageClicked.getDraftId());

                        if (personalMessage == null) {
                            Toast.makeText(getActivity(), getString(R.string.personal_message_draft_not_found), Toast.LENGTH_SHORT).show();
                            Log.appError("Cannot find draft.");
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ActivityPersonalMessageCompose.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_compose_personal_message_from_original_content", true);
                        bundle.putSerializable("key_personal_message_data", personalMessage);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // Received messages open the view screen, which is given only the message
                        // id.
                        Intent intent = new Intent(getActivity(), ActivityPersonalMessageView.class);
                        intent.putExtra("key_message_id", listItemPersonalMessageClicked.getMessageId());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            baseListItems.add(listItemPersonalMessage);
        }
        return baseListItems.toArray(new BaseListItem[baseListItems.size()]);
    }

    /**
     * Decides what order the drafts should presented in list.
     *
     */
    private Comparator<PersonalMessagePreview> draftPersonalMessageComparator() {
        // Drafts sort first, the most recently created draft leading, followed by received
        // messages newest first. Example: drafts created at 100 and 200 ms sort as 200, then 100,
        // ahead of any message.
        return new Comparator<PersonalMessagePreview>() {
            @Override
            public int compare(PersonalMessagePreview p1, PersonalMessagePreview p2) {
                if (p1.isDraft() && p2.isDraft()) {
                    return compareByDraftCreated(p1, p2);
                }

                // Exactly one side is a draft at this point, and the draft sorts before the
                // message.
                if (p1.isDraft()) {
                    return -1;
                }
                if (p2.isDraft()) {
                    return 1;
                }

                return compareItemMessages(p1, p2);
            }

            public int compareItemMessages(final PersonalMessagePreview p1, final PersonalMessagePreview p2) {
                // Descending by millis: the later timestamp returns -1 and so sorts earlier; equal
                // times return 0.
                if (p1.getDateReceived().getMillis() > p2.getDateReceived().getMillis()) {
                    return -1;
                } else if (p1.getDateReceived().getMillis() < p2.getDateReceived().getMillis()) {
                    return 1;
                } else {
                    return 0;
                }
            }

            public int compareByDraftCreated(final PersonalMessagePreview p1, final PersonalMessagePreview p2) {
                // Same descending rule as compareItemMessages, applied to the draft creation time.
                if (p1.getDraftCreated().getMillis() > p2.getDraftCreated().getMillis()) {
                    return -1;
                } else if (p1.getDraftCreated().getMillis() < p2.getDraftCreated().getMillis()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * Collects the previews behind the adapter's ListItemPersonalMessage items, skipping any other
     * item type the adapter holds.
     */
    private ArrayList<PersonalMessagePreview> createListOfPreviewMessagesFromBaseAdaptor() {
        ArrayList<PersonalMessagePreview> personalMessagePreviewArrayList = new ArrayList<>();
        for (BaseListItem messageListItem : listViewWithPagination.getBaseRecycleView().getAdapter().getItems()) {
            if (messageListItem instanceof ListItemPersonalMessage) {
                personalMessagePreviewArrayList.add(((ListItemPersonalMessage) messageListItem).getPersonalMessagePreview());
            }
        }
        return personalMessagePreviewArrayList;
    }

    /**
     * A null amount means counting the unread previews in the adapter; a non-null amount is sent
     * as given, which the forbidden case uses to send 0. Example: five items, two of them unread,
     * and a null amount sends 2.
     */
    private void sendUnreadMessagesCountToTabLayout(Integer amount) {
        int unreadMessages = 0;

        ArrayList<PersonalMessagePreview> previewArrayList = createListOfPreviewMessagesFromBaseAdaptor();

        for (PersonalMessagePreview personalMessage : previewArrayList) {
            if (!personalMessage.isRead()) {
                unreadMessages++;
            }
        }

        // The count goes out as a local broadcast under this action string and extra key, for
        // whichever receiver in the app listens for them.
        Intent intent = new Intent("seltavan.app.mainui");
        intent.putExtra("key_update_message_number", amount != null ? amount : unreadMessages);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void handleFloatingButtonClicked(Activity activity, View view) {
        // Records an analytics event, then opens an empty compose screen with the same slide
        // transition the list items use.
        BaseActivity.sendActionEventAnalytics("Create-new-personal-message-thread");
        Intent startActivityIntent = new Intent(this.getContext(), ActivityPersonalMessageCompose.class);
        activity.startActivity(startActivityIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void setFloatingActionButton(Activity activity) {
        if (activity instanceof ActivityMainUI) {
            ActivityMainUI activityMainUI = (ActivityMainUI) activity;
            // Without a loaded profile the button is left in whatever state it already has.
            if (PersonManager.getPersonProfile() == null) {
                return;
            }

            // The button appears and starts a new message only for people allowed to use the
            // personal message system.
            if (!PersonManager.getPersonProfile().isCanAccessPersonalMessageSystem()) {
                activityMainUI.getFloatingActionButton().hide();
            } else {
                activityMainUI.getFloatingActionButton().show();
                activityMainUI.getFloatingActionButton().setOnClickListener(view -> handleFloatingButtonClicked(activity, view));
            }
        }
    }

}
