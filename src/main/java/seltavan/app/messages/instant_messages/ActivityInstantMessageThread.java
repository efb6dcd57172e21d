/*
 * Shows one instant-message thread and keeps it current while the screen is visible. Each resume
 * reloads the thread named by the intent, then waits for the messaging settings before rendering
 * or fetching newer messages, so the options menu stays hidden until both thread and settings are
 * present. New pages from scrolling, sends, SignalR pushes and local push broadcasts all pass
 * through gotMessages. That method merges them into the adapter, rebuilds the thread's own message
 * list from the adapter, and re-inserts date headers. Long-pressing a row records its adapter
 * position in clickedMessagePosition, which every bottom-sheet action then reads. Star and delete
 * unsubscribe from live updates until the replaced row has been laid out.
 */
package seltavan.app.messages.instant_messages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import html.HtmlTextCleaner;

import seltavan.app.R;
import seltavan.app.common.Action;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.common.TintableImageView;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.EntityListOfInstantMessage;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageThreadUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.pushnotifications.PushNotificationListener;
import seltavan.app.pushnotifications.RemoteNotification;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public class ActivityInstantMessageThread extends BaseActivity {

	// Writes the thread id into the notification's own bundle under KEY_THREAD_ID, then sends that
	// bundle as a local broadcast. Only an instance between onResume and onPause has the receiver
	// registered. The receiver turns the extras back into a RemoteNotification with tryCreate.
	public static void broadCastToActivity(Context context, RemoteNotification remoteNotification) {
		Intent intent = new Intent(BROADCAST_TO_INSTANT_MESSAGE_THREAD);
		remoteNotification.getBundle().putLong(KEY_THREAD_ID, remoteNotification.getInstantMessageThreadId());
		intent.putExtras(remoteNotification.getBundle());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// Intent extra read by getInstantMessageThread on every resume. When it is absent, the
	// activity backs out through onBackPressed.
	public static final String KEY_THREAD_ID = "key_thread_id";
	// Saved-state keys for an edit in progress. They are written only while messageEditing is
	// non-null and read back in onRestoreInstanceState.
	private static final String KEY_MESSAGE_EDITING_ID = "key_message_editing_id";
	private static final String KEY_MESSAGE_EDITING_TEXT = "key_message_editing_text";
	// The same action string is used by broadCastToActivity to send and by createBroadcastReceiver
	// to filter, so the two must stay identical.
	private static final String BROADCAST_TO_INSTANT_MESSAGE_THREAD = "key_broadcast_to_instant_messaging_thread";
	private static final String NOTIFICATION_TYPE_INSTANT_MESSAGE = "InstantMessage";
	// Tracks registration so onPause only unregisters a receiver that createBroadcastReceiver
	// actually registered.
	private boolean isBroadcastRegistered = false;
	private BottomSheetDialog bottomSheetDialog;
	// Adapter index of the last long-pressed row, set by revealBottomSheet. Because the adapter
	// also holds date-header rows, this is not an index into the thread's message list. Every
	// sheet action reads it at the time it runs, so an adapter change in between shifts which row
	// it names.
	private int clickedMessagePosition = 0;
	// Computed on a background thread by updateDisabledPersons and read by the menu,
	// checkThreadDisabled and the bottom sheet. It stays false until that computation finishes.
	boolean allUsersDisabledOrDeleted;
	// Null until updateDisabledPersons has run. While null,
	// updateUIForDisabledDeletedAndBlockedUsers skips the disabled-user warning and only checks
	// the blocked state.
	private List<PersonSimple> personsDisabled;
	// Set by reachedTop before an older page is requested. gotMessages clears it right away for an
	// empty page, or otherwise after the post-layout scroll, so only one older-page load runs at a
	// time.
	public boolean topReachedLoadingInProgress;
	// Message currently open in the input for editing; null when not editing. exitEdit clears it,
	// and onSaveInstanceState saves an edit only while it is set.
	private InstantMessage messageEditing;
	// Set to the current time when a thread finishes loading, and zeroed when a broadcast for this
	// thread arrives.
	private long lastRequest = DateTime.now().getMillis();
	// Loaded once per creation. While null, the menu hides the block item and the bottom sheet
	// keeps forward, reply and star visible.
	private InstantMessagePermissions instantMessagePermissions;
	// Refers to this activity. stopSignalR passes it as the subscriber to unsubscribe.
	private final BaseActivity thisActivity = this;
	// Assigned once, by the first successful load. Later loads, pushes and toggles merge into it
	// with setProperties rather than replacing it. gotMessages rewrites its message list from the
	// adapter contents.
	private InstantMessageThread instantMessageThread;
	// Comes from SignalRFallbackHandler, or from the cache on error. onCreateOptionsMenu reveals
	// no thread items while it is null, and its participant limit gates the open/close item.
	private InstantMessageSettings instantMessageSettings;
	private ProgressDialog uploadingFileDialog;
	// Set true, together with a scroll snapshot, each time this screen hands off to another one.
	// It is reset to false only when a link finds no activity to open it.
	private boolean returningFromAction = false;
	// Snapshot of the list position taken just before leaving for another screen or picking an
	// attachment.
	private CurrentScrollAndOffset scrollAndOffsetToRestore;
	// An edit that survived recreation. restorePendingEdit consumes it once, after messages first
	// reach the adapter, because the edit lookup searches adapter rows.
	private Long pendingEditMessageId;
	private String pendingEditText;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@BindView(R.id.toolbar_main_ui) Toolbar toolBarMainUI;
	@BindView(R.id.recycleView) BaseRecycleView baseRecycleView;
	@BindView(R.id.sendInstantMessage) SendInstantMessageInputView sendInstantMessageInputView;
	@BindView(R.id.scrollToBottomFab) FloatingActionButton scrollToBottomFloatingActionButton;
	@BindView(R.id.warning_pop_up) WarningPopUpDialog warningPopUpDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title shows a loading heading until gotInstantMessageThread replaces it with the
		// thread name.
		setContentView(R.layout.activity_instant_message_thread);
		setSupportActionBar(findViewById(R.id.toolbar_main_ui));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.message_thread_loading_title_HEADING);
		uploadingFileDialog = new ProgressDialog(getActivity());
		bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.CustomDialogStyle);
		// The list stacks from the bottom, so the newest messages sit at the bottom and the first
		// fill starts there.
		baseRecycleView.initStackFromBottom(this, new BaseRecycleViewAdapter());
		baseRecycleView.setListener(new BaseRecycleView.RecyclerViewListener() {
			@Override
			public void reachedBottom() {
				super.reachedBottom();
				// The scroll-to-bottom button is pointless once the bottom is visible, so it is
				// hidden here.
				scrollToBottomFloatingActionButton.hide();
			}

			@Override
			public void reachedTop() {
				super.reachedTop();
				// Stops any fling before older messages are prepended. Until the thread has loaded
				// there is no first message to anchor on, and getOlderMessages would dereference a
				// null thread.
				baseRecycleView.stopScroll();
				if (instantMessageThread == null) {
					return;
				}
				if (!topReachedLoadingInProgress) {
					topReachedLoadingInProgress = true;
					getOlderMessages();
				}
			}
		});
		scrollToBottomFloatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Jumps to the newest message and hides the button that offered to do so.
				scrollTo(ScrollDestination.BOTTOM);
				scrollToBottomFloatingActionButton.hide();
			}
		});
		// Permissions are requested once per creation, unlike the thread, which reloads on each
		// resume.
		getInstantMessagePermissions();
	}

	// Starts the permissions request from a new thread. The result goes to onPermissionsLoaded or
	// onPermissionsError.
	private void getInstantMessagePermissions() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RetrofitSingleton.getAuth().create(InstantMessageService.class)
						.getInstantMessageThreadPermissions()
						.subscribe(ActivityInstantMessageThread.this::onPermissionsLoaded, ActivityInstantMessageThread.this::onPermissionsError);
			}
		}).start();
	}

	private void onPermissionsLoaded(InstantMessagePermissions instantMessagePermissions) throws Exception {
		this.instantMessagePermissions = instantMessagePermissions;
		// Rebuilding the menu lets the block item appear now that permissions are known.
		invalidateOptionsMenu();
	}

	// Falls back to cached permissions when the request failed.
	private void onPermissionsError(Throwable throwable) throws Exception {
		instantMessagePermissions = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessagePermissions.class, throwable);
		// With no cached copy the field stays null. Unlike the success path this does not rebuild
		// the menu, so a cached copy only takes effect at the next invalidateOptionsMenu.
		if (instantMessagePermissions == null) {
			Log.appError("Failed to get instant message permissions. Message: " + throwable.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.menu_instant_message_thread, menu);
		menu.setGroupVisible(R.id.instant_message_thread, false);
		if (instantMessageThread != null && instantMessageSettings != null) {
			if (!instantMessageThread.isBroadcastMassMessage()) {
				menu.setGroupVisible(R.id.instant_message_thread, true);
			}
			// The block toggle needs the thread to allow blocking and the loaded permissions to
			// enable it. Its title reflects the current blocked state.
			if (instantMessageThread.isUserAllowToBlockThread()
					&& instantMessagePermissions != null && instantMessagePermissions.isUserBlockingEnabled()) {
				menu.findItem(R.id.instant_message_thread_block).setVisible(true);
				buildToggleBlockMessageThread(menu, instantMessageThread.getBlocked());
			}
			else{
				menu.findItem(R.id.instant_message_thread_block).setVisible(false);
			}
			boolean onlyAdminCanSendToThread = instantMessageThread.isOnlyThreadAdminCanSendToThread();
			// With no name yet the item offers to write one; otherwise it offers to edit the
			// existing name.
			if (TextUtils.isNullOrEmpty(instantMessageThread.getName())) {
				menu.findItem(R.id.instant_message_thread_edit_name).setTitle(getString(R.string.instant_message_thread_write_name_menu_item_HEADING));
			}
			else {
				menu.findItem(R.id.instant_message_thread_edit_name).setTitle(getString(R.string.instant_message_thread_edit_name_menu_item_HEADING));
			}
			instantMessageThread.isThreadAdministrator();
			instantMessageThread.getParticipants().size();
			instantMessageSettings.getMaxParticipantsInAMessageThread();
			instantMessageThread.isOnlyThreadAdminCanSendToThread();
			// The open/close item is only for administrators whose participant count is within the
			// setting's limit. For example, with a limit of 10, a thread of 10 participants shows
			// it and one of 11 hides it. A closed thread, where only admins may send, is offered
			// the change to all users; an open one is offered the change back to admins.
			if (instantMessageThread.isThreadAdministrator()
					&& instantMessageThread.getParticipants().size() <= instantMessageSettings.getMaxParticipantsInAMessageThread()) {
				if (onlyAdminCanSendToThread && instantMessageThread.isThreadAdministrator()) {
					menu.findItem(R.id.instant_message_thread_permissions).setTitle(getString(R.string.instant_message_thread_permissions_change_all_users));
					menu.findItem(R.id.instant_message_thread_permissions).setVisible(true);
				}
				else if (!onlyAdminCanSendToThread && instantMessageThread.isThreadAdministrator()) {
					menu.findItem(R.id.instant_message_thread_permissions).setTitle(getString(R.string.instant_message_thread_permissions_change_admins));
					menu.findItem(R.id.instant_message_thread_permissions).setVisible(true);
				}
			}
			else{
				menu.findItem(R.id.instant_message_thread_permissions).setVisible(false);
			}
			// Only Group threads keep leave, rename and add-participants. Within Group, a thread
			// the user cannot edit loses leave and rename, and a closed one loses rename.
			if (!instantMessageThread.getType().equals("Group")) {
				menu.findItem(R.id.instant_message_thread_leave).setVisible(false);
				menu.findItem(R.id.instant_message_thread_edit_name).setVisible(false);
				menu.findItem(R.id.instant_message_thread_add_participants).setVisible(false);
			}
			else {
				boolean canEditGroupThread = instantMessageThread.canEditGroupThread();
				if (!canEditGroupThread) {
					menu.findItem(R.id.instant_message_thread_leave).setVisible(false);
					menu.findItem(R.id.instant_message_thread_edit_name).setVisible(false);
				}
				else {
					if (instantMessageThread.isClosed()) {
						menu.findItem(R.id.instant_message_thread_edit_name).setVisible(false);
					}
				}
			}
			// These three types show add-participants again, overriding the hide applied above for
			// non-Group types.
			if (instantMessageThread.getType().equals("Collaboration") ||
					instantMessageThread.getType().equals("Course") ||
					instantMessageThread.getType().equals("Project")) {
				menu.findItem(R.id.instant_message_thread_add_participants).setVisible(true);
				if (allUsersDisabledOrDeleted) {
					menu.findItem(R.id.instant_message_thread_permissions).setVisible(false);
				}
			}
			if (instantMessageThread.getType().equals("Group") && allUsersDisabledOrDeleted) {
				menu.findItem(R.id.instant_message_thread_permissions).setVisible(false);
				menu.findItem(R.id.instant_message_thread_edit_name).setVisible(false);
			}
			// Placeholder threads keep only add-participants among these four items, and this
			// block runs last so it takes precedence.
			if (instantMessageThread.isGroupPlaceHolderThread()) {
				menu.findItem(R.id.instant_message_thread_add_participants).setVisible(true);
				menu.findItem(R.id.instant_message_thread_leave).setVisible(false);
				menu.findItem(R.id.instant_message_thread_edit_name).setVisible(false);
				menu.findItem(R.id.instant_message_thread_permissions).setVisible(false);
			}
		}
		return true;
	}

	// threadIsBlocked is unboxed, so it must be non-null. A blocked thread offers to show the
	// user's messages; otherwise the item offers to hide them.
	private void buildToggleBlockMessageThread(Menu menu, Boolean threadIsBlocked) {
		if (threadIsBlocked) {
			menu.findItem(R.id.instant_message_thread_block).setTitle(getString(R.string.instant_message_thread_show_user_messages_HEADING));
		}
		else {
			menu.findItem(R.id.instant_message_thread_block).setTitle(getString(R.string.instant_message_thread_hide_user_messages_HEADING));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the attachment picker records the scroll position before the input view
		// processes the picked file.
		if (requestCode == SendInstantMessageInputView.ATTACHMENT_PICKED_REQUEST_CODE) {
			returningFromAction = true;
			scrollAndOffsetToRestore = new CurrentScrollAndOffset();
		}
		if (sendInstantMessageInputView != null) {
			sendInstantMessageInputView.onAttachmentActivityResult(requestCode, resultCode, data);
		}
	}

	public void downloadAttachment(final InstantMessage attachmentMessage) {
		// Saving to the public Downloads folder goes through the write-storage permission request.
		// Declining only shows a toast.
		final PermissionsController.Permission[] permissionsRequired = new PermissionsController.Permission[] {PermissionsController.Permission.WRITE_EXTERNAL_STORAGE};
		PermissionsController.getInstance().checkAndRequestPermissions(getActivity(), permissionsRequired, new PermissionsController.SuccessOrFailureInterface() {
			@Override
			public void onGranted() {
				onDownloadAttachmentWritePermissionGranted(attachmentMessage);
			}

			@Override
			public void onDeclined() {
				Toast.makeText(getActivity(), R.string.media_viewer_cannot_download_on_desktop_ERROR, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onDownloadAttachmentWritePermissionGranted(InstantMessage attachmentToDownload) {
		// Nothing is downloaded without a URL.
		if (attachmentToDownload == null || TextUtils.isNullOrEmpty(attachmentToDownload.getAttachmentUrl())) {
			return;
		}
		String url = attachmentToDownload.getAttachmentUrl();
		String filename = "downloadfile.bin";
		if (!TextUtils.isNullOrEmpty(attachmentToDownload.getAttachmentName())) {
			// Only the last path segment of the attachment name is kept, and "." or ".." fall back
			// to the default name. For example, "docs/report.pdf" becomes "report.pdf", while
			// "a/.." yields ".." and so falls back to downloadfile.bin.
			String baseName = new File(attachmentToDownload.getAttachmentName()).getName();
			if (!TextUtils.isNullOrEmpty(baseName) && !baseName.equals(".") && !baseName.equals("..")) {
				filename = baseName;
			}
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		// The system notification stays visible during the download and after it completes. The
		// file lands in the public Downloads directory under the chosen name.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(DOWNLOAD_SERVICE);
		// The id returned by enqueue is not kept, so this screen cannot follow the download's
		// progress. The toast only reports that it started.
		downloadManager.enqueue(request);
		Toast.makeText(getActivity(), getActivity().getString(R.string.download_started_SNACKBAR), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// While a message is being edited, back only leaves edit mode. This also applies to the
		// other callers of onBackPressed here: the missing-id case, load failure and leaving the
		// thread. Otherwise the main UI refreshes its message list and this screen slides out and
		// finishes.
		if (!sendInstantMessageInputView.isEditingMessage()) {
			goBackToMainUI();
			ActivityMainUI.refreshMessageList(this.getApplicationContext());
			getActivity().overridePendingTransition(R.anim.no_change_animation, R.anim.slide_out_right);
			finish();
		}
		else {
			exitEdit();
		}
	}

	private void goToAddParticipants() {
		// Passes the whole thread as a serializable extra to the create/edit screen and snapshots
		// the scroll position before it opens.
		Intent createInstantMessageThread = new Intent(getActivity(), ActivityCreateOrEditInstantMessageThread.class);
		Bundle extras = new Bundle();
		createInstantMessageThread.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		extras.putSerializable(ActivityCreateOrEditInstantMessageThread.KEY_FULL_THREAD, instantMessageThread);
		createInstantMessageThread.putExtras(extras);
		returningFromAction = true;
		scrollAndOffsetToRestore = new CurrentScrollAndOffset();
		startActivity(createInstantMessageThread);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void clearCurrentThread() {
		getSupportActionBar().setTitle(getString(R.string.instant_message_thread_cleared_HEADING));
		baseRecycleView.getAdapter().setItems(new BaseListItem[0]);
	}

	private void gotInstantMessageThread(InstantMessageThread instantMessageThread) {
		// This is the last message id of the thread already held, or -1 on the first load. It is
		// taken before the merge below overwrites that list. The settings callback uses it to
		// choose between a first render and a newer-messages fetch.
		final long oldestMessageId = (this.instantMessageThread != null && this.instantMessageThread.getMessagesList() != null)
				? this.instantMessageThread.getMessagesList().getLastMessage().getMessageId() : -1L;
		if (this.instantMessageThread == null) {
			this.instantMessageThread = instantMessageThread;
		}
		// Disabled and deleted participants are worked out off the UI thread. The result reaches
		// the UI through runOnUiThread, so the calls just below may still see the previous values.
		new Thread(() -> updateDisabledPersons(instantMessageThread)).start();
		// On the first load this merges the thread into itself. Later loads update the thread
		// object held since then.
		this.instantMessageThread.setProperties(instantMessageThread);
		// The thread name is cleaned of HTML, parsed, and reduced to plain text for the toolbar.
		getSupportActionBar().setTitle(Html.fromHtml (HtmlTextCleaner.clean(instantMessageThread.createThreadName())).toString());
		setThreadAsRead(instantMessageThread);
		lastRequest = DateTime.now().getMillis();
		// Broadcast threads leave the input as it is. Every other thread shows the input and
		// re-initialises it on each load, with no edit or reply parent.
		if (!instantMessageThread.isBroadcastMassMessage()) {
			sendInstantMessageInputView.setVisibility(View.VISIBLE);
			setupSendInstantMessageInput(instantMessageThread, null, null);
		}
		checkThreadDisabled(this.instantMessageThread);
		// Messages are rendered only after the settings arrive, through
		// applyInstantMessageSettings, or through handleSettingsError when only a cached copy
		// exists.
		SignalRFallbackHandler.getInstance().getInstantMessageSettings().subscribe(
				settings -> applyInstantMessageSettings(oldestMessageId, instantMessageThread, settings),
				throwable -> handleSettingsError(oldestMessageId, instantMessageThread, throwable));
	}

	/* Leaves edit mode and re-applies the input state for the current thread. */
	private void exitEdit() {
		sendInstantMessageInputView.exitEdit();
		checkThreadDisabled(instantMessageThread);
		// Clearing this means onSaveInstanceState no longer saves an edit.
		messageEditing = null;
	}

	private void editInstantMessage(long messageId) {
		// The lookup searches adapter rows, not the thread's list. If no row or more than one
		// matches, the lookup throws, the exception is printed, and messageEditing keeps its
		// previous value.
		try {
			InstantMessage message = getInstantMessageViaID(messageId);
			messageEditing = message;
			// The input receives the message's styled text with URL spans added, so links stay
			// recognisable while editing.
			sendInstantMessageInputView.editInstantMessage(message.getMessageId(), TextUtils.addUrlSpans(new SpannableString(message.getStyledText())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private InstantMessage getInstantMessageViaID(long messageId) {
		ListItemThreadMessage instantMessageListItem = getListItemThreadMessageViaId(messageId);
		return instantMessageListItem.getInstantMessage();
	}

	private ListItemThreadMessage getListItemThreadMessageViaId(long messageId) {
		BaseListItem[] items = baseRecycleView.getAdapter().getItems();

		// System rows and date headers are filtered out first. single() then requires exactly one
		// matching message row, and throws otherwise.
		return (ListItemThreadMessage) Stream.of(items)
				.filter(ActivityInstantMessageThread::isListItemThreadMessage)
				.filter(item -> isThreadMessageWithId(messageId, item))
				.single();
	}

	private static boolean isListItemThreadMessage(BaseListItem item) {
		return item instanceof ListItemThreadMessage;
	}

	private static boolean isThreadMessageWithId(long messageId, BaseListItem item) {
		ListItemThreadMessage listItemInstantMessage = (ListItemThreadMessage) item;
		return listItemInstantMessage.getInstantMessage().getMessageId() == messageId;
	}

	private void scrollTo(ScrollDestination scrollDestination) {
		// NONE and POSITION do nothing here. POSITION is handled by the caller, which scrolls to a
		// stored message.
		if (scrollDestination == ScrollDestination.BOTTOM) {
			baseRecycleView.scrollToBottomOfList();
		}
		else if (scrollDestination == ScrollDestination.TOP) {
			baseRecycleView.scrollToTopOfList();
		}
	}

	private void checkThreadDisabled(InstantMessageThread instantMessageThread) {
		// The first matching case wins. A closed thread disables input with a reason unless
		// everyone is disabled. A placeholder disables it with its own reason. All-disabled or
		// blocked hides the input, and anything else enables it. For example, a closed thread
		// whose users are all disabled falls to the third branch and hides the input.
		if (instantMessageThread.isClosed() && !allUsersDisabledOrDeleted) {
			sendInstantMessageInputView.disable(getString(R.string.instant_message_permissions_reply_disabled));
		}
		else if (instantMessageThread.isGroupPlaceHolderThread()) {
			sendInstantMessageInputView.disable(getString(R.string.group_place_holder_description_replies_disabled));
		}
		else if (allUsersDisabledOrDeleted || instantMessageThread.getBlocked()) {
			sendInstantMessageInputView.setVisibility(View.GONE);
		}
		else{
			sendInstantMessageInputView.enable();
		}
		// The menu is rebuilt after every check because its items depend on the same closed and
		// disabled state.
		invalidateOptionsMenu();
	}

	private void setupSendInstantMessageInput(final InstantMessageThread instantMessageThread, InstantMessage messageEditing, InstantMessage messageForwardedOrReplyParent) {

		SendInstantMessageInputView.SendInstantMessageInterface sendInstantMessageInterface = new SendInstantMessageInputView.SendInstantMessageInterface() {
			@Override
			public void messageSentForbidden() {
				super.messageSentForbidden();
				RelativeLayout.LayoutParams topContainerParams = (RelativeLayout.LayoutParams) baseRecycleView.getLayoutParams();
				warningPopUpDialog.setVisibility(View.VISIBLE);
				warningPopUpDialog.requestFocus();
				warningPopUpDialog.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
				topContainerParams.addRule(RelativeLayout.ABOVE, R.id.relativelayout_send_message_input_and_button);
				warningPopUpDialog.setWarningPrimaryText(getString(R.string.instant_message_send_403_error, instantMessageThread.createThreadName()));
			}

			@Override
			public void newThreadCreated(InstantMessageThread instantMessageThread) {
				super.newThreadCreated(instantMessageThread);
				ActivityMainUI.refreshMessageList(getActivity());
				FragmentInstantMessages.openThread(getActivity(), instantMessageThread.getInstantMessageThreadId());
			}

			@Override
			public void messageEdited(InstantMessage message) {
				super.messageEdited(message);
				try {
					ListItemThreadMessage msg = getListItemThreadMessageViaId(message.getMessageId());
					msg.setInstantMessage(message);
					setupClickListeners(msg);
					baseRecycleView.getAdapter().notifyDataSetChanged();
				} catch (Exception ignored) {
				}
				exitEdit();
				startSignalR();
				checkThreadDisabled(instantMessageThread);
			}

			@Override
			public void messageEditCancelled() {
				super.messageEditCancelled();
				exitEdit();
				startSignalR();
				checkThreadDisabled(instantMessageThread);
			}

			@Override
			public void messageSentToThread(InstantMessageThread instantMessageThread) {
				super.messageSentToThread(instantMessageThread);
				// Messages returned by the send are merged like any other page. The live-update
				// subscription resumes 500 ms later.
				gotMessages(instantMessageThread.getMessagesList().getInstantMessages());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startSignalR();
					}
				}, 500);
			}

			@Override
			public void fileSent(String string) {
				super.fileSent(string);
				// After an upload, the next page after the last known message is fetched to show
				// the new file message.
				getNewerMessages();
			}
		};
		// The only caller in this file passes null for both the edit message and the reply parent,
		// so the thread id is always passed.
		sendInstantMessageInputView.init(this, (messageForwardedOrReplyParent != null)? null : Long.valueOf(instantMessageThread.getInstantMessageThreadId()), sendInstantMessageInterface, messageEditing, messageForwardedOrReplyParent);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void gotMessages(ArrayList<InstantMessage> instantMessages) {
		// An empty page only clears temporary rows and releases the older-page lock. Headers stay
		// as they are and a pending edit is not restored.
		if (instantMessages.size() == 0) {
			Log.appDev("No instant messages to update.");
			baseRecycleView.getAdapter().removeTemporaryListItems();
			topReachedLoadingInProgress = false;
			return;
		}
		// The branches below treat the first element as the lowest id and the last element as the
		// highest.
		Collections.sort(instantMessages, EntityListOfInstantMessage.sortById);
		removeTemporaryListItems();
		// Temporary rows and date headers come out first, so the first/last comparisons and the id
		// lookups see message rows only. groupListItems puts the headers back.
		removeGroupTitles();
		ListItemBaseThreadItem[] completeList = Stream.of(instantMessages)
				.map(this::convertInstantMessageToListItem)
				.toList()
				.toArray(new ListItemBaseThreadItem[instantMessages.size()]);
		boolean shouldRedraw = true;
		// Despite its name, this holds the message id of the current first row, or -1 when the
		// adapter is empty. It lets a prepend scroll back to that same message.
		long firstItemPosition = -1;
		// Checked before inserting: true means the user is not at the bottom.
		boolean canScrollDown = baseRecycleView.canScrollVertically(1);
		boolean showScrollToBottomFloatingActionButton = false;
		ScrollDestination scrollDestination = ScrollDestination.NONE;
		if (baseRecycleView.getAdapter().getItemsArrayList().size() > 0) {
			firstItemPosition = ((ListItemBaseThreadItem) baseRecycleView.getAdapter().getFirstItem()).getInstantMessage().getMessageId();
		}
		// Four cases. An empty adapter takes everything and scrolls to the bottom. If the adapter
		// holds 101–150 and 151–160 arrive, they are appended; the list follows them if it was at
		// the bottom or the input is focused, and otherwise the button is offered. If 51–100
		// arrive, they are prepended and the view stays on 101. Overlapping pages go to the last
		// case.
		if (baseRecycleView.getAdapter().getItemCount() == 0) {
			baseRecycleView.getAdapter().addItemsWithoutNotifying(completeList);
			scrollDestination = ScrollDestination.BOTTOM;
		}
		else if (((ListItemBaseThreadItem) baseRecycleView.getAdapter().getLastItem()).getInstantMessage().getMessageId() < completeList[0].getInstantMessage().getMessageId()) {
			baseRecycleView.getAdapter().addItemsWithoutNotifying(completeList);
			if (!canScrollDown) {
				scrollDestination = ScrollDestination.BOTTOM;
			}
			else if (!sendInstantMessageInputView.findViewById(R.id.input_message_content).isFocused()) {
				showScrollToBottomFloatingActionButton = true;
			}
			else {
				scrollDestination = ScrollDestination.BOTTOM;
			}
		}
		else if (((ListItemBaseThreadItem) baseRecycleView.getAdapter().getFirstItem()).getInstantMessage().getMessageId() > completeList[completeList.length - 1].getInstantMessage().getMessageId()) {
			scrollDestination = ScrollDestination.POSITION;
			baseRecycleView.getAdapter().pushItemsWithoutNotifiying(completeList);
		}
		else {
			// Overlap only refreshes rows already present whose properties changed. Ids not in the
			// adapter are skipped. For example, with 101–150 shown, an incoming 145–160 updates
			// 145–150 and drops 151–160. The list is redrawn only if some row changed.
			shouldRedraw = false;
			for (ListItemBaseThreadItem completeListItem: completeList) {
				int position = baseRecycleView.getAdapter().indexOf(completeListItem.getInstantMessage().getMessageId());
				if (position < 0) {
					continue;
				}
				final ListItemThreadMessage original = (ListItemThreadMessage) baseRecycleView.getAdapter().getItems()[position];
				if (!original.getInstantMessage().equalInProperties(completeListItem.getInstantMessage())) {
					shouldRedraw = true;
					baseRecycleView.getAdapter().setItemWithoutNotifying(position, completeListItem);
				}
			}
		}
		// Participant warnings are refreshed on every merged page.
		updateUIForDisabledDeletedAndBlockedUsers();
		// Rebuilds the thread's message list from the adapter while it holds only message rows,
		// before groupListItems re-inserts headers. The thread's last message and its read marker
		// then follow the merged list.
		instantMessageThread.getMessagesList().setInstantMessages(new ArrayList<>(Stream.of(baseRecycleView.getAdapter().getItems())
				.map(ActivityInstantMessageThread::getInstantMessageOf).collect(Collectors.toList())));
		instantMessageThread.setLastMessage(instantMessageThread.getMessagesList().getLastMessage());
		setThreadAsRead(instantMessageThread);

		// Effectively-final copies for the layout callback below.
		boolean finalShouldRedraw = shouldRedraw;
		ScrollDestination finalScrollDestination = scrollDestination;
		long finalFirstItemPosition = firstItemPosition;
		boolean finalShowScrollToBottomFloatingActionButton = showScrollToBottomFloatingActionButton;
		// Waits for the next layout pass, so the new rows are measured before scrolling. The work
		// is posted rather than run inside the pass, and the listener removes itself, so it runs
		// once per merge.
		baseRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				baseRecycleView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (finalShouldRedraw) {
							if (finalScrollDestination != ScrollDestination.POSITION || finalFirstItemPosition == -1) {
								Objects.toString(finalScrollDestination);
								scrollTo(finalScrollDestination);
							}
							else {
								// The adapter position is looked up after regrouping, so it counts
								// header rows. If the message is missing, the result is -1.
								baseRecycleView.scrollToPosition(getAdapterPositionOfMessageId(finalFirstItemPosition));
							}
							if (finalScrollDestination != ScrollDestination.BOTTOM && finalShowScrollToBottomFloatingActionButton) {
								scrollToBottomFloatingActionButton.show();
							}
						}

						// The lock is released only after the scroll. The list still sits at the
						// top until then, so releasing it earlier could start another older-page
						// load.
						topReachedLoadingInProgress = false;
					}
				}, 0);
				baseRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// Headers are rebuilt synchronously, before the layout callback runs. A pending edit is
		// restored last, because its lookup needs the message rows in the adapter.
		groupListItems(shouldRedraw);
		restorePendingEdit();
	}

	private void restorePendingEdit() {
		// The pending id is used up before the lookup, so a failed lookup is not retried. The
		// saved text is applied only if the lookup actually entered edit mode.
		if (pendingEditMessageId == null) {
			return;
		}
		long messageId = pendingEditMessageId;
		pendingEditMessageId = null;
		editInstantMessage(messageId);
		if (messageEditing != null && pendingEditText != null) {
			sendInstantMessageInputView.getMessageContent().setText(pendingEditText);
		}
		pendingEditText = null;
	}

	private static InstantMessage getInstantMessageOf(BaseListItem item) {
		// Every row passed here must be a thread item. gotMessages calls this only while no header
		// rows are present.
		return ((ListItemBaseThreadItem) item).getInstantMessage();
	}

	@SuppressLint("NotifyDataSetChanged")
	private void groupListItems(boolean shouldRedraw) {
		String previousDateSection = "";
		DateTime currentDate = DateTime.now();
		List<BaseListItem> items = new ArrayList<>();
		BaseListItem[] listItems = baseRecycleView.getAdapter().getItems();
		// Requires a non-empty adapter. gotMessages reaches this only after adding rows.
		String sectionDate = DateTimeUtils.getRelativeTimeString(getActivity(), ((ListItemBaseThreadItem) listItems[listItems.length - 1]).getInstantMessage().getCreated());
		items.add(new ListItemThreadGrouping(getActivity(), sectionDate, null, null));
		for (int i = listItems.length - 1; i >= 0; i--) {
			if (listItems[i] instanceof ListItemBaseThreadItem) {
				ListItemBaseThreadItem threadItem = (ListItemBaseThreadItem) listItems[i];
				sectionDate = getInstantMessageSectionDateFormat(threadItem.getInstantMessage(), currentDate);
				if (!previousDateSection.equals(sectionDate) && !previousDateSection.equals("")) {
					items.add(new ListItemThreadGrouping(getActivity(), previousDateSection, null, null));
				}
				items.add(listItems[i]);
				previousDateSection = sectionDate;
			}
		}
		sectionDate = getInstantMessageSectionDateFormat(((ListItemBaseThreadItem) listItems[0]).getInstantMessage(), currentDate);
		items.add(new ListItemThreadGrouping(getActivity(), sectionDate, null, null));
		Collections.reverse(items);
		listItems = items.toArray(new BaseListItem[items.size()]);
		baseRecycleView.getAdapter().setItemsWithoutNotifying(listItems);
		BaseListItem[] baseListItems = baseRecycleView.getAdapter().getItems();
		ListItemBaseThreadItem lastListItem = (ListItemBaseThreadItem)baseListItems[baseListItems.length - 1];
		lastListItem.setLastInSequence(true);
		// Each row from the bottom up to index 1 gets the thread and is compared with the row
		// above it. The top header at index 0 is only ever compared as the upper neighbour.
		for (int i = baseListItems.length - 1; i > 0; i--) {
			ListItemBaseThreadItem currentListItem = (ListItemBaseThreadItem) baseListItems[i];
			currentListItem.setInstantMessageThread(instantMessageThread);
			if (baseListItems[i] instanceof ListItemBaseThreadItem && i > 0) {
				ListItemBaseThreadItem previousListItem = (ListItemBaseThreadItem) baseListItems[i - 1];
				checkAndSetSequenceState(currentListItem, previousListItem);
			}
		}
		// Skipping the notify when nothing changed avoids redrawing an unchanged overlap page.
		if (shouldRedraw) {
			baseRecycleView.getAdapter().notifyDataSetChanged();
		}
	}

	// The parameter is a message id. The result is the adapter index of that message's row,
	// headers included, or -1 if there is none.
	private int getAdapterPositionOfMessageId(long firstItemPosition) {
		List<BaseListItem> items = baseRecycleView.getAdapter().getItemsArrayList();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof ListItemThreadMessage) {
				ListItemBaseThreadItem message = (ListItemBaseThreadItem) items.get(i);
				if (message.getInstantMessage().getMessageId() == firstItemPosition) {
					return i;
				}
			}
		}
		return -1;
	}

	private void removeGroupTitles() {
		for (int i = 0; i < baseRecycleView.getAdapter().getItemCount(); i++) {
			if (baseRecycleView.getAdapter().getItems()[i] instanceof ListItemThreadGrouping) {
				baseRecycleView.getAdapter().removeItem(i);
			}
		}
	}

	private void removeTemporaryListItems() {
		// Clears temporary rows and both list-information items: one call passes false and the
		// other true, each with empty text.
		baseRecycleView.getAdapter().removeTemporaryListItems();
		baseRecycleView.getAdapter().setListInformationItem("", false);
		baseRecycleView.getAdapter().setListInformationItem("", true);
	}

	// For example, when it is Wednesday afternoon, today starts at Wednesday 00:00. Messages
	// before Thursday 00:00 of the previous week get a medium date. Those from Thursday through
	// Monday get a capitalised weekday. Tuesday's messages get the yesterday heading, and anything
	// later, including future times, is today.
	private String getInstantMessageSectionDateFormat(InstantMessage message, DateTime currentDate) {
		String day;
		if (message.getCreated().isBefore(currentDate.withTimeAtStartOfDay().minusDays(6))) {
			String datePattern = DateTimeFormat.patternForStyle("M-", Locale.getDefault());
			day = message.getCreated().toString(datePattern);
		}
		else if (message.getCreated().isBefore(currentDate.withTimeAtStartOfDay().minusDays(1))) {
			day = message.getCreated().dayOfWeek().getAsText(Locale.getDefault());
			day = TextUtils.capitalize(day);
		}
		else if (message.getCreated().isBefore(currentDate.withTimeAtStartOfDay())) {
			day = getString(R.string.message_date_yesterday_HEADING).trim();
		}
		else {
			day = getString(R.string.message_date_today_HEADING);
		}
		return day;
	}

	// The first argument is the lower row and the second the row above it. A system message above,
	// or a different author, ends the upper row's sequence; the same author means the lower row
	// does not start a new one. For example, two consecutive messages by one person leave the
	// second with setFirstInSequence(false). Rows lacking a message or an author, such as headers,
	// end the upper sequence.
	private void checkAndSetSequenceState(ListItemBaseThreadItem nextItem, ListItemBaseThreadItem item) {
		if (nextItem.getInstantMessage() != null
				&& item.getInstantMessage() != null
				&& nextItem.getInstantMessage().getCreatedBy() != null
				&& item.getInstantMessage().getCreatedBy() != null) {
			if (item.getInstantMessage().isSystemMessage() ||
					!nextItem.getInstantMessage().getCreatedBy().equals(item.getInstantMessage().getCreatedBy())) {
				item.setLastInSequence(true);
			}
			else {
				nextItem.setFirstInSequence(false);
			}
		} else {
			item.setLastInSequence(true);
		}
	}

	private void revealBottomSheet(final Boolean ownUserWrote, final View v, InstantMessage instantMessage, final int position, final InstantMessagePermissions instantMessagePermissions) {
		// The layout is re-inflated each time, so items hidden for an earlier message come back
		// visible.
		bottomSheetDialog.setContentView(R.layout.fragment_bottom_sheet_chat_message);
		TextView timstampTextView = (TextView) bottomSheetDialog.findViewById(R.id.timestamp);
		String timestamp = DateTimeUtils.getRelativeTimeString(v.getContext(), instantMessage.getCreated());
		timstampTextView.setText(timestamp);
		clickedMessagePosition = position;
		// The timestamp and clicked position are set first. A deleted message then returns before
		// show() is reached, so no sheet appears for it.
		if (instantMessage.isDeleted()) {
			return;
		}
		TextView starTextView = bottomSheetDialog.findViewById(R.id.instant_message_bottom_sheet_star_text);
		TintableImageView starIconImageView = bottomSheetDialog.findViewById(R.id.instant_message_bottom_sheet_star_icon);
		instantMessage.toString();
		// An unstarred message offers to star, with the filled icon; a starred one offers to
		// unstar, with the outlined icon.
		if (!instantMessage.isStarred()) {
			starTextView.setText(getString(R.string.instant_message_bottom_sheet_star_ACTION));
			starIconImageView.setImageResource(R.drawable.ic_star_white_24dp);
			starIconImageView.setColorInt (getActivity().getColor(R.color.lighticon));
		} else {
			starTextView.setText(getString(R.string.instant_message_bottom_sheet_unstar_ACTION));
			starIconImageView.setImageResource(R.drawable.ic_star_border_white_24dp);
			starIconImageView.setColorInt (getActivity().getColor(R.color.lighticon));
		}
		if (TextUtils.isNullOrEmpty(instantMessage.getRawText())) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_copy).setVisibility(View.GONE);
		}
		// Editing is offered only when the message allows it, the thread is open and some
		// participant can still receive messages.
		if (!instantMessage.isCanEdit() || instantMessageThread.isClosed() || allUsersDisabledOrDeleted) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_edit).setVisibility(View.GONE);
		}
		// Section 1 holds only copy and edit, so it disappears when both are hidden.
		if (bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_copy).getVisibility() != View.VISIBLE && bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_edit).getVisibility() != View.VISIBLE) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_layout_section_1).setVisibility(View.GONE);
		}
		// Download stays visible if either the message or its forwarded or replied child carries
		// an attachment URL.
		if (TextUtils.isNullOrEmpty(instantMessage.getAttachmentUrl()) && (instantMessage.getChildMessage() == null || TextUtils.isNullOrEmpty(instantMessage.getChildMessage().getAttachmentUrl()))) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_download).setVisibility(View.GONE);
		}
		if (instantMessage.isDeleted() || !instantMessage.isCanDelete()) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_delete).setVisibility(View.GONE);
		}
		// Reply is hidden for your own messages, for authors who were removed, deleted or cannot
		// receive messages, for types other than the four group-like ones, and in broadcasts.
		if (ownUserWrote || instantMessageThread.userHasBeenRemovedFromConversation(instantMessage.getCreatedBy()) || instantMessageThread.isPersonDeleted(instantMessage.getCreatedBy()) ||
				!instantMessageThread.studentCanReceiveMessages(instantMessage.getCreatedBy()) ||
				(!instantMessageThread.getType().equals("Group") &&
						!instantMessageThread.getType().equals("Collaboration") &&
						!instantMessageThread.getType().equals("Course") &&
						!instantMessageThread.getType().equals("Project")) ||
				instantMessageThread.isBroadcastMassMessage()) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_reply).setVisibility(View.GONE);
		}
		LinearLayout bottomSheetLayout = (LinearLayout) bottomSheetDialog.findViewById(R.id.bottom_sheet_layout_container);
		// Finds the last visible action so its separator can be hidden, leaving no divider under
		// the final entry. Every child is expected to contain a default_separator view.
		int lastVisibleViewPosition  = 0;
		for (int i = 0; i < bottomSheetLayout.getChildCount(); i++) {
			if (bottomSheetLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
				lastVisibleViewPosition = i;
			}
		}
		if (bottomSheetLayout.getChildCount() > 0) {
			bottomSheetLayout.getChildAt(lastVisibleViewPosition).findViewById(R.id.default_separator).setVisibility(View.GONE);
		}
		// Star acts on the captured message. The other actions look up the row again through
		// clickedMessagePosition when tapped.
		bottomSheetDialog.findViewById(R.id.instant_message_bottom_sheet_star).setOnClickListener(view -> onStarMessageClicked(instantMessage, view));
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_forward).setOnClickListener(this::onForwardClicked);
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_reply).setOnClickListener(this::onReplyClicked);
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_copy).setOnClickListener(this::onCopyTextClicked);
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_edit).setOnClickListener(this::onEditMessageClicked);
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_download).setOnClickListener(this::onDownloadClicked);
		bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_delete).setOnClickListener(this::onDeleteMessageClicked);
		// Permission checks may hide more actions, and that method is where the sheet is finally
		// shown.
		gotInstantMessagePermissionsOnRevealBottomSheet(instantMessagePermissions);
	}

	private void gotInstantMessagePermissionsOnRevealBottomSheet(InstantMessagePermissions instantMessagePermissions) {
		// With no permissions loaded, none of forward, reply or star is hidden here.
		if (instantMessagePermissions != null) {
			if (!instantMessagePermissions.canShareInstantMessages()) {
				bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_forward).setVisibility(View.GONE);
			}
			if (!instantMessagePermissions.canReplyToInstantMessages()) {
				bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_reply).setVisibility(View.GONE);
			}
			if (!instantMessagePermissions.canStarInstantMessages()) {
				bottomSheetDialog.findViewById(R.id.instant_message_bottom_sheet_star).setVisibility(View.GONE);
			}
		}
		// Section 2 holds forward and reply, so it goes when both are hidden.
		if (bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_forward).getVisibility() != View.VISIBLE &&
				bottomSheetDialog.findViewById(R.id.bottom_sheet_action_wrapper_reply).getVisibility() != View.VISIBLE) {
			bottomSheetDialog.findViewById(R.id.bottom_sheet_layout_section_2).setVisibility(View.GONE);
		}
		bottomSheetDialog.show();
	}

	private void closeOrOpenConversationWithDialog(boolean shouldOpen) {
		// Separate analytics events are sent for opening and closing, before the user confirms.
		if (shouldOpen) {
			BaseActivity.sendActionEventAnalytics("Open-Closed-Discussion");
		} else {
			BaseActivity.sendActionEventAnalytics("Close-Discussion");
		}
		String title = getActivity().getString(shouldOpen ?  R.string.instant_message_thread_open_conversation : R.string.instant_message_thread_close_conversation);
		// Title and confirmation text follow the direction. The positive button reuses the title
		// as its label.
		String message = getActivity().getString(shouldOpen ? R.string.instant_message_thread_open_conversation_conformation : R.string.instant_message_thread_close_conversation_conformation);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(title, (di, i) -> {
			// Opening enables replies for everybody; closing leaves them to the administrators.
			InstantMessageThreadUpdateV1 instantMessageThreadUpdate = InstantMessageThreadUpdateV1.createToggleEnableDisableReplies(instantMessageThread.getInstantMessageThreadId(), shouldOpen);
			RetrofitSingleton.getAuth().create(InstantMessageService.class)
					.toggleEnableDisableReplies(instantMessageThread.getInstantMessageThreadId(), instantMessageThreadUpdate)
					.subscribe(this::applyToggledThread, throwable -> handleToggleThreadError(shouldOpen, throwable));
		});
		builder.setNegativeButton(getActivity().getString(R.string.cancel_BUTTON), null);
		builder.show();
	}

	private void toggleBlockUserMessages() {
		// Requires a loaded profile. The one-to-one partner is whoever is not the own user, and
		// the result reports the new blocked state.
		long ownUserId = PersonManager.getPersonProfile().getPersonId();
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.togglePersonBlock(instantMessageThread.getOtherParticipantOneToOne(ownUserId))
				.subscribe(this::onToggleBlockResult, ActivityInstantMessageThread::logBlockUserError);
	}

	private void getOlderMessages() {
		// Anchors on the oldest message in the thread's list, which must not be empty. The
		// negative count asks for up to 50 messages before it.
		getMessages(instantMessageThread, instantMessageThread.getMessagesList().getInstantMessages().get(0).getMessageId(), -50, ScrollDestination.TOP);
	}

	private void getNewerMessages() {
		if (instantMessageThread != null) {
			// Anchors on the newest message and asks for up to 50 after it.
			getMessages(instantMessageThread, instantMessageThread.getMessagesList().getLastMessage().getMessageId(), 50, ScrollDestination.BOTTOM);
		}
	}

	// First refreshes the thread's properties and participants through a one-message fetch, then
	// requests the page. The sign of direction picks the anchor parameter: for example, -50 with
	// anchor 101 sends limit 50, before 101 and no after-id. A failed property fetch is only
	// logged, and no page is requested.
	private synchronized void getMessages(InstantMessageThread instantMessageThread, long oldestMessageId, long direction, ScrollDestination scrollLocation) {
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.getInstantMessageThread(instantMessageThread.getInstantMessageThreadId(), 1)
				.subscribe(threadWithParticipants -> {
					instantMessageThread.setProperties(threadWithParticipants);
					checkThreadDisabled(threadWithParticipants);
					RetrofitSingleton.getAuth().create(InstantMessageService.class)
							.getInstantMessagesForThread(instantMessageThread.getInstantMessageThreadId(), Math.abs(direction), (direction < 0) ? Long.valueOf(oldestMessageId) : null, (direction > 0) ? Long.valueOf(oldestMessageId) : null)
							.subscribe(this::handleMessagesResponse, this::handleMessagesError);
				}, ActivityInstantMessageThread::logThreadUpdateError);
	}

	private void getInstantMessageThread(Intent intent) {
		// getExtras() must be non-null. Without a thread id there is nothing to show, so the
		// screen backs out, unless an edit is open.
		if (!intent.getExtras().containsKey(KEY_THREAD_ID)) {
			onBackPressed();
			return;
		}
		sendInstantMessageInputView.enableAttachmentButton();
		BaseActivity.sendActionEventAnalytics("Received-Push-Notification-Instant-Message");
		// A logged-out user is sent to the start screen in a fresh task instead of loading the
		// thread.
		if (!AccessTokensManager.getInstance(getApplication()).isUserLoggedIn()) {
			Intent welcomeIntent = new Intent(getApplication(), ActivityAppStartingPoint.class);
			welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(welcomeIntent);
			return;
		}
		// Opening a thread empties the shared list of pending push notifications, so later
		// notifications start a new group.
		PushNotificationListener.Companion.getLIST_MESSAGES().clear();
		long threadId = intent.getExtras().getLong(KEY_THREAD_ID);
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.getInstantMessageThread(threadId, 40)
				.subscribe(this::gotInstantMessageThread, this::handleThreadLoadError);
	}

	private void leaveThread() {
		BaseActivity.sendActionEventAnalytics("Leave-Discussion");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.instant_message_thread_leave_conformation));
		builder.setPositiveButton(getString(R.string.instant_message_thread_leave), (di, i) -> {
			// Without a profile there is no own id to remove, so confirming does nothing.
			if (PersonManager.getPersonProfile() == null) {
				return;
			}
			ArrayList<Long> ids = new ArrayList<>();
			ids.add(PersonManager.getPersonProfile().getPersonId());
			// Leaving is requested as removing the own user from the participants. Success leaves
			// the screen, and failure shows a toast.
			InstantMessageThreadUpdateV1 instantMessageUpdateV1 = InstantMessageThreadUpdateV1.createDeleteParticipants(instantMessageThread.getInstantMessageThreadId(), ids);
			RetrofitSingleton.getAuth().create(InstantMessageService.class)
					.deleteThreadParticipants(instantMessageThread.getInstantMessageThreadId(), instantMessageUpdateV1)
					.subscribe(this::handleLeaveThreadSuccess, this::handleLeaveError);
		});
		builder.setNegativeButton(getActivity().getString(R.string.cancel_BUTTON), null);
		builder.show();
	}

	private void messageFailedToLoad() {
		// A logged-out user is already redirected elsewhere, so the toast and back navigation
		// happen only while logged in.
		if (AccessTokensManager.getInstance(getApplication()).isUserLoggedIn()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.instant_message_thread_load_failed_SNACKBAR), Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}

	private void handleMessagesResponse(EntityListOfInstantMessage response) {
		gotMessages(response.getInstantMessages());
	}

	private void handleMessagesError(Throwable throwable) {
		EntityListOfInstantMessage entityListOfInstantMessage = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(EntityListOfInstantMessage.class, throwable);
		// Cached messages are merged as if fetched. Without them only temporary rows are cleared,
		// and the older-page lock stays set.
		if (entityListOfInstantMessage != null) {
			gotMessages(entityListOfInstantMessage.getInstantMessages());
		}
		else {
			baseRecycleView.getAdapter().removeTemporaryListItems();
		}
	}

	private void handleThreadLoadError(Throwable throwable) {
		InstantMessageThread instantMessageThread = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessageThread.class, throwable);
		// A cached thread is handled exactly like a fetched one.
		if (instantMessageThread != null) {
			gotInstantMessageThread(instantMessageThread);
		} else {
			messageFailedToLoad();
			Log.appError("Failed to get instant message thread. Message: " + throwable.getMessage());
			throwable.printStackTrace();
		}
	}

	private void handleLeaveThreadSuccess(InstantMessageThread instantMessageThread) {
		onBackPressed();
	}

	private void handleLeaveError(Throwable throwable) {
		Toast.makeText(getActivity(), getString(R.string.instant_message_thread_leave_SNACKBAR), Toast.LENGTH_SHORT).show();
	}

	private void handleToggleThreadError(boolean shouldOpen, Throwable throwable) {
		Log.appError("Failed to toggle instant message thread: " + throwable.getMessage());
		if (!shouldOpen) {
			Toast.makeText(this, getString(R.string.instant_message_permissions_failed_close_thread_SNACKBAR), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, getString(R.string.instant_message_permissions_failed_to_open_thread_SNACKBAR), Toast.LENGTH_SHORT).show();
		}
	}

	private void applyToggledThread(InstantMessageThread updatedThread) {
		// Merges the thread returned after open/close, then retitles the toolbar and re-applies
		// input state and menu.
		instantMessageThread.setProperties(updatedThread);
		getSupportActionBar().setTitle(Html.fromHtml (HtmlTextCleaner.clean(instantMessageThread.createThreadName())).toString());
		checkThreadDisabled(instantMessageThread);
	}

	private void applyInstantMessageSettings(long messageid, InstantMessageThread instantMessageThread, InstantMessageSettings instantMessageSettings) {
		this.instantMessageSettings = instantMessageSettings;
		invalidateOptionsMenu();
		// A negative id marks a first load, so the thread's own messages are rendered. Otherwise a
		// newer page is fetched only when the server's last message id is past the one shown. For
		// example, shown 120 and server 125 fetch after 120, while 120 against 120 fetches
		// nothing.
		if (messageid < 0) {
			gotMessages(instantMessageThread.getMessagesList().getInstantMessages());
		} else if (instantMessageThread.getLastMessage().getMessageId() > messageid) {
			getNewerMessages();
		}
	}

	private void handleSettingsError(long messageid, InstantMessageThread instantMessageThread, Throwable throwable) {
		throwable.printStackTrace();
		InstantMessageSettings cachedInstantMessageSettings = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(InstantMessageSettings.class, throwable);
		// Cached settings take the same path as fresh ones. Without them the error is only logged
		// and this load renders no messages.
		if (cachedInstantMessageSettings != null) {
			instantMessageSettings = cachedInstantMessageSettings;
			invalidateOptionsMenu();
			if (messageid < 0) {
				gotMessages(instantMessageThread.getMessagesList().getInstantMessages());
			} else if (instantMessageThread.getLastMessage().getMessageId() > messageid) {
				getNewerMessages();
			}
		} else {
			Log.appError("Failed to get instant message settings. Message: " + throwable.getMessage());
		}
	}

	private void updateThreadNameWithDialog() {
		BaseActivity.sendActionEventAnalytics("Setting-Discussion-Name");
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fragment_instant_message_thread_edit_thread_name);
		TextView title = dialog.findViewById(R.id.edit_name_header);
		EditText editText = dialog.findViewById(R.id.edit_thread_name);
		// With no name the field starts empty; otherwise it is prefilled with the current thread
		// name.
		if (TextUtils.isNullOrEmpty(instantMessageThread.getName())) {
			title.setText(getString(R.string.instant_message_thread_write_name_menu_item_HEADING));
		}
		else {
			title.setText(getString(R.string.instant_message_thread_edit_name_menu_item_HEADING));
			editText.setText(instantMessageThread.createThreadName());
		}
		editText.requestFocus();
		dialog.findViewById(R.id.edit_name_cancel_button).setOnClickListener(view -> dialog.dismiss());
		dialog.findViewById(R.id.edit_name_save_button).setOnClickListener(new View.OnClickListener() {
			// Blocks a second save while one is in flight. Both the success and error paths reset
			// it.
			private boolean isProcessing = false;

			@Override
			public void onClick(View view) {
				if (this.isProcessing) {
					Log.appError("Already processing request.");
					return;
				}
				this.isProcessing = true;
				boolean isNullOrEmpty = TextUtils.isNullOrEmpty(instantMessageThread.getName());
				// An empty entry for an unnamed thread just closes the dialog. With an existing
				// name, the trimmed entry, even an empty one, is sent.
				if (TextUtils.isNullOrEmpty(editText.getText().toString().trim()) && isNullOrEmpty) {
					dialog.dismiss();
					return;
				}
				RetrofitSingleton.getAuth().create(InstantMessageService.class).updateInstantMessageThread(instantMessageThread.getInstantMessageThreadId(), InstantMessageThreadUpdateV1.createUpdateName(instantMessageThread.getInstantMessageThreadId(), editText.getText().toString().trim())).subscribe(instantMessageThread -> onUpdateSuccess(dialog, instantMessageThread), throwable -> onUpdateError());
			}

			private void onUpdateSuccess(Dialog dialog, InstantMessageThread instantMessageThreadFromAPI) {
				// The dialog closes first. The name, title and menu are then updated on the UI
				// thread with the server's name.
				dialog.dismiss();
				runOnUiThread(new Runnable() {
					// Copies the server's name into the local thread, refreshes the title, then frees
					// the click listener.
					@Override
					public void run() {
						instantMessageThread.setName(instantMessageThreadFromAPI.getName());
						getSupportActionBar().setTitle(Html.fromHtml(HtmlTextCleaner.clean(instantMessageThread.createThreadName())).toString());
						invalidateOptionsMenu();
						isProcessing = false;
					}
				});
			}

			// Resets the guard so the user can retry from the still-open dialog.
			private void onUpdateError() {
				this.isProcessing = false;
				Toast.makeText(getActivity(), getString(R.string.instant_message_thread_rename_failed_SNACKBAR), 0).show();
			}
		});
		// Shows the keyboard 200 ms after the dialog opens and focuses the field.
		new Handler().postDelayed(() -> showSoftKeyboard(editText), 200);
		dialog.show();
	}

	private void updateDisabledPersons(InstantMessageThread instantMessageThread) {
		// Runs off the UI thread and needs a loaded profile. Both fields are written before the UI
		// update is posted.
		this.personsDisabled = instantMessageThread.personsWhoCantReceiveMessages(PersonManager.getPersonProfile().getPersonId());
		this.allUsersDisabledOrDeleted = instantMessageThread.allUsersDisabledOrDeleted();
		runOnUiThread(() -> updateUIForDisabledDeletedAndBlockedUsers());
	}

	private void updateUIForDisabledDeletedAndBlockedUsers() {
		// Broadcast threads show none of these warnings.
		if (!instantMessageThread.isBroadcastMassMessage()) {
			warningPopUpDialog.setCloseWarningButtonVisible(View.GONE);
			// The disabled-user warning applies when anyone is disabled, the thread has a single
			// participant, or everyone is disabled, but never to placeholders. For example, 3
			// participants with 1 disabled take this branch. Otherwise blocked threads get their
			// own warning, and the rest hide the warning and show the input.
			if (personsDisabled != null && (personsDisabled.size() > 0 || instantMessageThread.getParticipants().size() == 1 || allUsersDisabledOrDeleted)
					&& !instantMessageThread.isGroupPlaceHolderThread()) {
				updateUIIfUsersAreDisabledOrDeleted();
			}
			else {
				if (instantMessageThread.getBlocked()) {
					updateBlockedStudentUI();
				}
				else{
					warningPopUpDialog.setVisibility(View.GONE);
					sendInstantMessageInputView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void updateUIIfUsersAreDisabledOrDeleted() {
		warningPopUpDialog.setVisibility(View.VISIBLE);
		warningPopUpDialog.setCloseWarningButtonVisible(View.GONE);
		warningPopUpDialog.setWarningSecondaryTextVisible(View.GONE);
		// One-to-one and all-disabled threads show a fixed warning and hide the input.
		if (instantMessageThread.getType().equals("OneToOne")){
			warningPopUpDialog.setWarningPrimaryText(getText(R.string.instant_message_thread_disabled_user_one_to_one));
			warningPopUpDialog.setShouldShowWarningPopUpDialog(true);
			sendInstantMessageInputView.setVisibility(View.GONE);
		}
		else if (instantMessageThread.allUsersDisabledOrDeleted()) {
			warningPopUpDialog.setWarningPrimaryText(getText(R.string.instant_message_all_users_disabled));
			warningPopUpDialog.setShouldShowWarningPopUpDialog(true);
			sendInstantMessageInputView.setVisibility(View.GONE);
		} else if (personsDisabled.size() < instantMessageThread.getParticipants().size() - 1) {
			if (warningPopUpDialog.getShouldShowWarningPopUpDialog() && !instantMessageThread.getBlocked()) {
				((RelativeLayout.LayoutParams) baseRecycleView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.relativelayout_send_message_input_and_button);
				warningPopUpDialog.setWarningPrimaryText(getText(R.string.instant_message_someone_disabled));
				warningPopUpDialog.setWarningSecondaryTextVisible(View.VISIBLE);
				warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
			} else {
				warningPopUpDialog.setVisibility(View.GONE);
			}
		}
	}

	private void updateBlockedStudentUI() {
		// A blocked thread shows a warning naming the thread and hides the input.
		warningPopUpDialog.setVisibility(View.VISIBLE);
		sendInstantMessageInputView.setVisibility(View.GONE);
		warningPopUpDialog.setWarningPrimaryText(getString(R.string.instant_message_thread_block_user_warning, instantMessageThread.createThreadName()));
	}

	private void handleInstantMessageThread(final InstantMessageThread instantMessageThread) {
		// Pushes for other threads, or pushes arriving before the first load, are ignored. The
		// locally known administrator flag is kept across the merge. The pushed messages then go
		// through the normal merge.
		if (this.instantMessageThread != null && this.instantMessageThread.getInstantMessageThreadId() == instantMessageThread.getInstantMessageThreadId()) {
			boolean isThreadAdministrator = this.instantMessageThread.isThreadAdministrator();
			this.instantMessageThread.setProperties(instantMessageThread);
			this.instantMessageThread.setIsThreadAdministrator(isThreadAdministrator);
			checkThreadDisabled(this.instantMessageThread);
			gotMessages(instantMessageThread.getMessagesList().getInstantMessages());
		}
	}

	private void updateMessageItem(int itemPositionToChangeInAdapter, ListItemThreadMessage newMessageItem) {
		// A one-shot layout listener resubscribes to live updates 500 ms after the replaced row is
		// laid out. This pairs with the unsubscribe done by star and delete.
		baseRecycleView.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				baseRecycleView.postDelayed(new Runnable() {
					@Override
					public void run() {
						startSignalR();
					}
				}, 500);
				baseRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}));
		baseRecycleView.getAdapter().setItem(itemPositionToChangeInAdapter, newMessageItem);
	}

	private BaseListItem convertInstantMessageToListItem(InstantMessage instantMessage) {
		// System messages become plain system rows without click handling. All other messages get
		// the long-press, media and link listeners.
		if (instantMessage.isSystemMessage()) {
			return new ListItemThreadSystemItem(instantMessage, instantMessageThread);
		}
		ListItemThreadMessage msg = new ListItemThreadMessage(instantMessage, instantMessageThread, this);
		setupClickListeners(msg);
		return msg;
	}

	private void onToggleBlockResult(Boolean userWasBlocked) {
		// The result is the new blocked state. The menu title and the warning area follow it.
		instantMessageThread.setMessageParticipantBlocked(userWasBlocked);
		invalidateOptionsMenu();
		updateUIForDisabledDeletedAndBlockedUsers();
	}

	private void showStarMessageError(Throwable throwable) {
		Toast.makeText(getActivity(), getString(R.string.message_reveal_bottom_sheet_star_message_error_SNACKBAR), Toast.LENGTH_SHORT).show();
		// Star unsubscribed before its request, so the failure path resubscribes too.
		startSignalR();
	}

	private void onStarMessageClicked(InstantMessage instantMessage, View view) {
		bottomSheetDialog.cancel();
		// A visible input is taken out of edit mode before starring.
		if (sendInstantMessageInputView.getVisibility() == View.VISIBLE) {
			exitEdit();
		}
		ListItemBaseThreadItem listItemInstantMessage = (ListItemBaseThreadItem) baseRecycleView.getAdapter().getItems()[clickedMessagePosition];
		long messageId = listItemInstantMessage.getInstantMessage().getMessageId();
		if (clickedMessagePosition > 0) {
			// Recomputes sequence state against the row above, so the replacement row keeps the
			// same first-in-sequence flag.
			checkAndSetSequenceState(listItemInstantMessage, (ListItemBaseThreadItem) baseRecycleView.getAdapter().getItems()[clickedMessagePosition - 1]);
		}
		final boolean isInSequence = listItemInstantMessage.isFirstInSequence();
		// Live updates stay off until updateMessageItem, or showStarMessageError on failure,
		// resubscribes.
		stopSignalR();
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.toggleStarInstantMessage(messageId)
				.subscribe(starredMessage -> {
							instantMessage.toString();
							ListItemThreadMessage msgItem = (ListItemThreadMessage) convertInstantMessageToListItem(starredMessage);
							msgItem.setFirstInSequence(isInSequence);
							// clickedMessagePosition is read when the response arrives, not when
							// the star was tapped.
							updateMessageItem(clickedMessagePosition, msgItem);
						}
						, this::showStarMessageError);
		bottomSheetDialog.cancel();
	}

	private void onForwardClicked(View view) {
		BaseActivity.sendActionEventAnalytics("Forward-A-Message");
		bottomSheetDialog.cancel();
		// Hands the message and its origin thread to the picker screen, after snapshotting the
		// scroll position.
		InstantMessage forwardInstantMessage = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]).getInstantMessage();
		Intent forwardInstantMessageIntent = new Intent(getActivity(), ActivityPickThreadToForwardTo.class);
		Bundle extras = new Bundle();
		extras.putSerializable("key_forward_child_message", forwardInstantMessage);
		extras.putSerializable("key_forward_origin_thread", instantMessageThread);
		forwardInstantMessageIntent.putExtras(extras);
		returningFromAction = true;
		scrollAndOffsetToRestore = new CurrentScrollAndOffset();
		startActivity(forwardInstantMessageIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void onReplyClicked(View view) {
		bottomSheetDialog.cancel();
		// Hands the message being replied to, and its thread, to the compose screen.
		InstantMessage replyChildMessage = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]).getInstantMessage();
		Intent replyMessageIntent = new Intent(getActivity(), ActivityComposeReplyMessage.class);
		Bundle extras = new Bundle();
		extras.putSerializable("key_reply_child_message", replyChildMessage);
		extras.putSerializable("key_reply_origin_thread", instantMessageThread);
		replyMessageIntent.putExtras(extras);
		returningFromAction = true;
		scrollAndOffsetToRestore = new CurrentScrollAndOffset();
		startActivity(replyMessageIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void onCopyTextClicked(View view) {
		bottomSheetDialog.cancel();
		InstantMessage copyInstantMessage = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]).getInstantMessage();
		// Line breaks in the raw text are turned into HTML, then cleaned to plain text for the
		// clipboard.
		String cleanString = HtmlTextCleaner.clean(copyInstantMessage.getHTMLWithParsedLineBreaks(copyInstantMessage.getRawText()));
		TextUtils.copyPlainTextToClipboard(this, cleanString);
	}

	private void onEditMessageClicked(View view) {
		BaseActivity.sendActionEventAnalytics("Edit-A-Message");
		bottomSheetDialog.cancel();
		ListItemBaseThreadItem instantMessageToEdit = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]);
		long editMessageId = instantMessageToEdit.getInstantMessage().getMessageId();
		// Edit goes through the same id lookup used for restoring an edit.
		editInstantMessage(editMessageId);
	}

	private void onDownloadClicked(View view) {
		bottomSheetDialog.cancel();
		InstantMessage downloadInstantMessage = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]).getInstantMessage();
		if (downloadInstantMessage == null) {
			return;
		}
		// A forwarded or replied child's attachment takes precedence over the message's own.
		if (downloadInstantMessage.getChildMessage() != null && !TextUtils.isNullOrEmpty(downloadInstantMessage.getChildMessage().getAttachmentUrl())) {
			downloadAttachment(downloadInstantMessage.getChildMessage());
		}
		else if (!TextUtils.isNullOrEmpty(downloadInstantMessage.getAttachmentUrl())) {
			downloadAttachment(downloadInstantMessage);
		}
	}

	private void onDeleteConfirmed(InstantMessage deleteInstantMessage, ListItemBaseThreadItem listItem, DialogInterface dialog, int id) {
		exitEdit();
		long deleteMessageId = deleteInstantMessage.getMessageId();
		if (clickedMessagePosition > 0) {
			// Sequence state is captured before the request so the replacement row keeps it.
			checkAndSetSequenceState(listItem, (ListItemBaseThreadItem) baseRecycleView.getAdapter().getItems()[clickedMessagePosition - 1]);
		}
		final boolean isInSequence = listItem.isFirstInSequence();
		// Live updates stay off until updateMessageItem resubscribes after the row is replaced.
		stopSignalR();
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.deleteInstantMessage(deleteMessageId)
				.subscribe(message -> handleDeleteInstantMessage(isInSequence, message), this::showDeleteError);
	}

	private void handleDeleteInstantMessage(boolean isInSequence, InstantMessage message) {
		// Counts non-deleted messages in the thread's list, which does not yet reflect this
		// deletion. A count of 1 means the message just deleted was the only one left.
		long remainingMessages = Stream.of(instantMessageThread.getMessagesList().getInstantMessages())
				.filter(ActivityInstantMessageThread::isNotDeleted)
				.count();
		// Deleting the only message of a broadcast leaves nothing to show
		if (remainingMessages == 1 && instantMessageThread.isBroadcastMassMessage()) {
			ActivityMainUI.refreshMessageList(this);
			finish();
		}
		else {
			// The server's copy of the deleted message replaces the row at clickedMessagePosition.
			ListItemThreadMessage listItemInstantMessage = (ListItemThreadMessage) convertInstantMessageToListItem(message);
			listItemInstantMessage.setFirstInSequence(isInSequence);
			updateMessageItem(clickedMessagePosition, listItemInstantMessage);
		}
	}

	private void showDeleteError(Throwable throwable) {
		Toast.makeText(getActivity(), getString(R.string.message_reveal_bottom_sheet_error_SNACKBAR), Toast.LENGTH_SHORT).show();
	}

	private static void logThreadUpdateError(Throwable throwable) {
		Log.appError("Failed to update thread properties. Message: " + throwable.getMessage());
	}

	private void onDeleteMessageClicked(View view) {
		// Puts the cleaned thread name in the window title before the confirmation. The prompt
		// wording differs for broadcast messages.
		getActivity().setTitle(Html.fromHtml(HtmlTextCleaner.clean(instantMessageThread.createThreadName())).toString());
		ListItemBaseThreadItem listItemInstantMessage = ((ListItemBaseThreadItem)baseRecycleView.getAdapter().getItems()[clickedMessagePosition]);
		InstantMessage deleteInstantMessage = listItemInstantMessage.getInstantMessage();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getString(deleteInstantMessage.getIsBroadcastMassMessage() ? R.string.message_reveal_bottom_sheet_delete_message_confirmation_FOR_BROADCAST : R.string.message_reveal_bottom_sheet_delete_message_confirmation));
		builder.setPositiveButton(getActivity().getString(R.string.delete_BUTTON), (dialog, id) -> onDeleteConfirmed(deleteInstantMessage, listItemInstantMessage, dialog, id));
		builder.setNegativeButton(getActivity().getString(R.string.cancel_BUTTON), null);
		builder.show();
		bottomSheetDialog.cancel();
	}

	private static void logBlockUserError(Throwable throwable) {
		Log.appError("CAnt block the user" + throwable.getMessage());
	}

	private static void logSetReadError(Throwable throwable) {
		Log.appError("Failed to set thread as read. Message: " + throwable.getMessage());
	}

	private void setThreadAsRead(final InstantMessageThread instantMessageThread) {
		// Marks the thread read up to its last message, so the list must not be empty. Only
		// success flags the local copy as read.
		RetrofitSingleton.getAuth().create(InstantMessageService.class)
				.updateMessageAsLastRead(instantMessageThread.getInstantMessageThreadId(), instantMessageThread.getMessagesList().getLastMessage().getMessageId())
				.subscribe(result -> instantMessageThread.setIsRead(), ActivityInstantMessageThread::logSetReadError);
	}

	// The listener captures the message object, so a row whose message changes needs this again.
	private void setupClickListeners(ListItemBaseThreadItem listItemInstantMessage) {
		InstantMessage instantMessage = listItemInstantMessage.getInstantMessage();
		listItemInstantMessage.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
			@Override
			public void wasClicked(BaseViewHolder holder, BaseViewHolder.ClickListenerType clickType, View view) {
				super.wasClicked(holder, clickType, view);
				if (clickType == BaseViewHolder.ClickListenerType.LONG_PRESS) {
					// The holder's adapter position includes header rows, which is what the sheet
					// actions expect for clickedMessagePosition.
					revealBottomSheet(instantMessage.isMine(), view, instantMessage, holder.getAdapterPosition(),
							instantMessagePermissions);
				} else if (clickType == BaseViewHolder.ClickListenerType.SHORT_CLICK) {
					Log.appDev("onClick viewId: " + Integer.toHexString(view.getId()));
					// Short clicks open the viewer for the message's own media, or for the
					// forwarded or replied child's, depending on which container was tapped.
					if (view.getId() == R.id.mediaContainer || view.getId() == R.id.attachmentContainer) {
						startDisplayMediaActivity(instantMessage);
					} else if (view.getId() == R.id.childMessageAttachmentContainer || view.getId() == R.id.childMessageMediaContainer) {
						startDisplayMediaActivity(instantMessage.getChildMessage());
					}
				}
			}
		}, new int[]{R.id.mediaContainer, R.id.childMessageMediaContainer, R.id.childMessageAttachmentContainer, R.id.messageBubbleText, R.id.attachmentContainer, R.id.profileName});
		listItemInstantMessage.setOnLinkClickListener(new BaseViewHolder.OnLinkClickListener() {
			@Override
			public void onClick(View widget, String linkText) {
				Uri linkUrl = Uri.parse(linkText);
				Context context = widget.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, linkUrl);
				// The extra names this app's package to the browser handling the link.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
				try {
					returningFromAction = true;
					scrollAndOffsetToRestore = new CurrentScrollAndOffset();
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no app can open the link, the screen did not leave, so the flag is
					// reset.
					returningFromAction = false;
				}
			}
		});
	}

	private void startDisplayMediaActivity(InstantMessage instantMessage) {
		// Without an attachment URL nothing opens. The viewer receives the URL, media type, name
		// and message id.
		if (instantMessage.getAttachmentUrl() != null) {
			Log.appDev("Opening file : Filename: " + instantMessage.getAttachmentName() + " in media viewer.");
			Intent displayMediaInAppIntent = new Intent(getApplicationContext(), ActivityDisplayMedia.class);
			Bundle extras = new Bundle();
			extras.putString("key_download_attachment_url", instantMessage.getAttachmentUrl());
			extras.putSerializable("key_download_attachment_media_type", instantMessage.getTypeOfMedia());
			extras.putString("key_download_attachment_name", instantMessage.getAttachmentName());
			extras.putLong("key_download_attachment_message_id", instantMessage.getMessageId());
			displayMediaInAppIntent.putExtras(extras);
			returningFromAction = true;
			scrollAndOffsetToRestore = new CurrentScrollAndOffset();
			getActivity().startActivityForResult(displayMediaInAppIntent, 23823);
		}
	}

	private void createBroadcastReceiver() {
		// The receiver field is always initialised, so this registers on every resume. onPause
		// unregisters it.
		if (broadcastReceiver != null) {
			isBroadcastRegistered = true;
			LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_TO_INSTANT_MESSAGE_THREAD));
		}
	}

	private void dismissUploadingFileProgress() {
		// The dialog is dismissed and dropped only while showing.
		if (uploadingFileDialog != null && uploadingFileDialog.isShowing()) {
			uploadingFileDialog.dismiss();
			uploadingFileDialog = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static void createPushNotification(Context context, RemoteNotification remoteNotification) {
		// Disabled push notifications mean nothing is queued or shown.
		if (PreferencesController.getInstance().isPushNotificationsEnabled()) {
			PushNotificationListener.Companion.getLIST_MESSAGES().add(remoteNotification);
			Intent intent;
			// A single pending notification, or several from one thread, opens that thread
			// directly; a mix opens the start screen's message tab. For example, two notifications
			// from thread 7 open thread 7, while one from 7 and one from 9 open the start screen.
			if (PushNotificationListener.Companion.getLIST_MESSAGES().size() == 1 || PushNotificationListener.Companion.listMessagesIsUniqueThread()) {
				intent = new Intent(context, ActivityInstantMessageThread.class);
				intent.putExtra(ActivityInstantMessageThread.KEY_THREAD_ID, remoteNotification.getInstantMessageThreadId());
			}
			else {
				intent = new Intent(context, ActivityAppStartingPoint.class);
				intent.putExtra("key_change_to_message_tab", "Push_Notification");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The notification is built from the whole pending list, which grows until a thread is
			// opened.
			PushNotificationListener.Companion.makePushNotification(remoteNotification, intent, context, NOTIFICATION_TYPE_INSTANT_MESSAGE, PushNotificationListener.Companion.getLIST_MESSAGES());
		}
	}

	private void startSignalR() {
		// Both the main and fallback callbacks feed thread updates into
		// handleInstantMessageThread.
		SignalRFallbackHandler.getInstance().subscribeToSignalR(this, thread -> handleInstantMessageThread(thread), new Action<InstantMessageThread>() {
			@Override
			public void invoke(InstantMessageThread instantMessageThread) {
				super.invoke(instantMessageThread);
				handleInstantMessageThread(instantMessageThread);
			}
		});
	}

	private void stopSignalR() {
		SignalRFallbackHandler.getInstance().unsubscribe(thisActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseActivity.setAnalyticsScreenNameAndSend("Instant-Message-Thread");
		// Each resume reloads the thread, registers for broadcasts and subscribes to live updates,
		// in that order.
		getInstantMessageThread(getIntent());
		createBroadcastReceiver();
		startSignalR();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Edit mode is entered once messages are shown; if the row is not among them,
		// editInstantMessage logs and edit mode is not entered.
		if (savedInstanceState.containsKey(KEY_MESSAGE_EDITING_ID)) {
			pendingEditMessageId = savedInstanceState.getLong(KEY_MESSAGE_EDITING_ID);
			pendingEditText = savedInstanceState.getString(KEY_MESSAGE_EDITING_TEXT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		if (messageEditing != null) {
			saveInstanceState.putLong(KEY_MESSAGE_EDITING_ID, messageEditing.getMessageId());
			saveInstanceState.putString(KEY_MESSAGE_EDITING_TEXT, sendInstantMessageInputView.getMessageContent().getText().toString());
		}
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent thisIntent) {
			// Broadcasts that do not parse into a notification are ignored.
			RemoteNotification remoteNotification = RemoteNotification.tryCreate(thisIntent.getExtras());
			if (remoteNotification == null) {
				return;
			}
			// Before the thread has loaded, or for other threads, the notification is queued and
			// shown. A broadcast for this thread fetches newer messages instead.
			if (instantMessageThread == null) {
				createPushNotification(context, remoteNotification);
				return;
			}
			else if (remoteNotification.getInstantMessageThreadId() == instantMessageThread.getInstantMessageThreadId()) {
				lastRequest = 0;
				getNewerMessages();
			}
			else {
				createPushNotification(context, remoteNotification);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.instant_message_thread_permissions:
				// A closed thread is offered opening, and an open one closing.
				closeOrOpenConversationWithDialog(instantMessageThread.isClosed());
				return true;
			case R.id.instant_message_thread_add_participants:
				goToAddParticipants();
				return true;
			case R.id.instant_message_thread_edit_name:
				updateThreadNameWithDialog();
				return true;
			case R.id.instant_message_thread_leave:
				leaveThread();
				return true;
			case R.id.instant_message_thread_block:
				toggleBlockUserMessages();
				// The block case breaks instead of returning, so the superclass handler also sees
				// the item.
				break;
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.toolbar_actions_tick:
				// The tick calls the superclass back handler, skipping this class's edit-aware
				// onBackPressed.
				super.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so broadcasts reach only the
		// visible screen.
		if (broadcastReceiver != null && isBroadcastRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			isBroadcastRegistered = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissUploadingFileProgress();
		// Live updates stop whenever the screen is no longer visible.
		SignalRFallbackHandler.getInstance().unsubscribe(this);
	}

	private static boolean isNotDeleted(InstantMessage message) {
		return !message.isDeleted();
	}

	// NONE leaves the scroll unchanged, and POSITION returns to a remembered message after a
	// prepend.
	public enum ScrollDestination { TOP, BOTTOM, NONE, POSITION }

	// The warning's redirect link opens the add-participants screen.
	@OnClick(R.id.warning_pop_up_redirect) public void redirectToParticipantsPage(View view) {
		goToAddParticipants();
	}

	// Snapshot of the first visible adapter position and its pixel offset below the top padding,
	// taken when constructed.
	public class CurrentScrollAndOffset {
		int scroll, offset;

		public CurrentScrollAndOffset() {
			LinearLayoutManager layoutManager=((LinearLayoutManager)baseRecycleView.getLayoutManager());
			View firstView = baseRecycleView.getChildAt(0);
			scroll = layoutManager.findFirstVisibleItemPosition();
			// For example, a first child at top 40 with padding 16 gives offset 24, and a child
			// scrolled partly off at -30 with no padding gives -30. With no children the offset is
			// 0.
			offset = (firstView == null) ? 0 :(firstView.getTop()- baseRecycleView.getPaddingTop());
		}
	}
}
