/*
 * Shows one personal message, whose id comes from the launching intent, and lets the user open its
 * attachments, expand its recipient list, and start a reply, reply-all or forward. onCreate checks
 * the login, builds two progress dialogs, validates the extras and wires the header clicks. It
 * then sends a mark-as-read request through Retrofit and RxJava. showPersonalMessage, reached
 * through the static onPersonalMessageLoaded, fills the header, the body WebView and the
 * attachment views. currentPersonalMessage stays null until then, and the menu, contact toggle and
 * compose paths all read it; every subscription goes into one CompositeDisposable that onDestroy
 * disposes.
 */
package seltavan.app.messages.personal_messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;

import io.reactivex.disposables.CompositeDisposable;

import com.model.ConfigurationSingleton;

import seltavan.app.R;
import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.DownloadFileFromURL;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.Attachment;
import seltavan.app.model.jsonclasses.MessageUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.pushnotifications.PushNotificationListener;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.io.File;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.base.AbstractDateTime;

public class ActivityPersonalMessageView extends BaseActivity {
    /**
     * Extra key for the message id. validatePersonalMessage rejects an intent without it, and
     * onCreate reads it with getLong.
     */
    public static final String KEY_MESSAGE_ID = "key_message_id";
    /**
     * Each line of the quoted block in buildQuotedText sits between LINE_START and LINE_END, so
     * every header field renders on its own line.
     */
    private static final String LINE_START = "<div>";
    private static final String LINE_END = "</div>\n";

    /**
     * True while the recipient line shows only the first name plus a count. It starts true because
     * showPersonalMessage renders the collapsed form first, and showAllContacts and
     * hideAllContacts flip it.
     */
    private volatile boolean hidingContacts = true;
    private ImageView messageImageView;
    /**
     * progressDialogLoadFile tracks attachment downloads and can be cancelled.
     * progressDialogGettingMessageInformation is a non-cancellable spinner that stays up from the
     * mark-as-read request until the message is shown or fails.
     */
    private volatile ProgressDialog progressDialogLoadFile, progressDialogGettingMessageInformation;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Null until showPersonalMessage stores the fetched message, whose body by then has its src
     * links rewritten; the compose, menu and contact methods read it.
     */
    private volatile PersonalMessage currentPersonalMessage;
    @BindView(R.id.main_content_web_view)
    WebView mainContentWebView;
    @BindView(R.id.attachmentsFlowLayout)
    FlowLayout attachmentsFlowLayout;
    @BindView(R.id.to)
    TextView to;
    @BindView(R.id.from)
    TextView from;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.subject)
    TextView subject;

    /**
     * Public static bridge to the private menu handler, used by popupMenuOptionsListener. The
     * other static on... methods below follow the same pattern, taking the activity as the first
     * argument.
     */
    public static boolean onPopupMenuItemSelected(ActivityPersonalMessageView $this, MenuItem menuItem) {
        return $this.handlePopupMenuItem(menuItem);
    }

    private PopupMenu.OnMenuItemClickListener popupMenuOptionsListener = menuItem -> onPopupMenuItemSelected(this, menuItem);

    /**
     * Does nothing until the message has loaded. With more than one recipient the menu offers
     * reply-all and forward; otherwise it offers forward only.
     */
    private void showMenuContext() {
        if (currentPersonalMessage != null) {
            if (currentPersonalMessage.getTo().size() > 1) {
                showPopupMenuReplyAllAndForward();
            } else {
                showPopupMenuForwardOnly();
            }
        }
    }

    private void showPopupMenuForwardOnly() {
        Activity activity = getActivity();
        // Anchored to messageImageView, which onCreate assigns before attaching the click listener
        // that leads here.
        PopupMenu popupMenu = new PopupMenu(activity, messageImageView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_forward, popupMenu.getMenu());
        // Show the popup unless it is already showing
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(this.popupMenuOptionsListener);
    }

    private void showPopupMenuReplyAllAndForward() {
        Activity activity = getActivity();
        PopupMenu popupMenu = new PopupMenu(activity, messageImageView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_options, popupMenu.getMenu());
        // Show the popup unless it is already showing
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(this.popupMenuOptionsListener);
    }

    /**
     * Both popup menus share this handler, and any id other than forward or reply-all is ignored.
     * It returns false for every item.
     */
    private boolean handlePopupMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.forward_button) {
            goToComposeMessageView(MessageComposeType.FORWARD);
        } else if (menuItem.getItemId() == R.id.reply_all_button) {
            goToComposeMessageView(MessageComposeType.REPLY_ALL);
        }
        return false;
    }

    /**
     * Reached from onCreate's early checks and from the error entry points. It calls isShowing on
     * the loading dialog, so that dialog must already exist. It shows a short error toast and
     * leaves through onBackPressed.
     */
    private void messageFailedToLoad() {
        if (this.progressDialogGettingMessageInformation.isShowing()) {
            this.progressDialogGettingMessageInformation.dismiss();
        }
        Toast.makeText(getActivity(), getActivity().getString(R.string.unknown_error_try_again_later), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Default ViewModel creation gets an empty CreationExtras instead of one carrying this
     * activity's intent or saved state.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Back always returns to the main UI, with a left-bounce transition applied after the activity
     * is finished.
     */
    @Override
    public void onBackPressed() {
        goBackToMainUI();
        getActivity().overridePendingTransition(R.anim.bounce_left_fade_in_animation, R.anim.bounce_left_fade_out_animation);
    }

    /**
     * finish runs before the base class navigation, so this screen closes as well as navigating.
     */
    @Override
    public void goBackToMainUI() {
        finish();
        super.goBackToMainUI();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        Log.appError("ActivityPersonalMessageView onCreate()");
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_personal_message_view);
        // A logged-out user is sent to the start screen in a fresh task that clears this one. The
        // early return skips all setup, so no dialogs or requests exist afterwards.
        if (!AccessTokensManager.getInstance(getApplication()).isUserLoggedIn()) {
            Intent gotoExpiredLoginIntent = new Intent(getApplication(), ActivityAppStartingPoint.class);
            gotoExpiredLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gotoExpiredLoginIntent);
            return;
        }
        // Both dialogs are built before the intent checks below, because messageFailedToLoad reads
        // the loading dialog.
        this.progressDialogLoadFile = new ProgressDialog(this);
        this.progressDialogLoadFile.setMessage(getString(R.string.dialog_wait_loading_file));
        this.progressDialogLoadFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialogLoadFile.setCancelable(true);
        this.progressDialogGettingMessageInformation = new ProgressDialog(this);
        this.progressDialogGettingMessageInformation.setMessage(getString(R.string.dialog_loading_message));
        this.progressDialogGettingMessageInformation.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialogGettingMessageInformation.setCancelable(false);
        if (getIntent() == null) {
            Log.appWarning("ActivityPersonalMessageView, onNewIntent intent was null.");
            messageFailedToLoad();
            return;
        }
        // Clears the push listener's shared message list once the intent is known to be non-null,
        // before the extras are checked.
        PushNotificationListener.Companion.getLIST_MESSAGES().clear();
        if (!validatePersonalMessage()) {
            messageFailedToLoad();
            return;
        }

        // One listener instance serves both the recipient text and its label, so tapping either
        // one toggles the list.
        ViewClickListener contactsListener = new ViewClickListener(this, 0);
        getActivity().findViewById(R.id.to).setOnClickListener(contactsListener);
        getActivity().findViewById(R.id.toLabel).setOnClickListener(contactsListener);
        getActivity().findViewById(R.id.replyImageView).setOnClickListener(new ViewClickListener(this, 1));
        messageImageView = getActivity().findViewById(R.id.messageImageView);
        messageImageView.setOnClickListener(new ViewClickListener(this, 2));
        // The spinner cannot be cancelled. It stays until showPersonalMessage or
        // messageFailedToLoad dismisses it.
        progressDialogGettingMessageInformation.show();
        Bundle bundle = getIntent().getExtras();
        long messageId = bundle.getLong(KEY_MESSAGE_ID);
        // Request body for marking as read: the message id and true.
        final MessageUpdateV1 messageRequestJSON = new MessageUpdateV1(messageId, true);
        PersonalMessagesService personalMessagesService = RetrofitSingleton.getAuth().create(PersonalMessagesService.class);
        // Following RxJava's subscribe order, the first consumer receives the successful result
        // and the second the error. The disposable is kept so onDestroy can drop the request.
        compositeDisposable.add(personalMessagesService.setPersonalMessageAsRead(messageId, messageRequestJSON)
                .subscribe(new ViewResultConsumer(this, 2), new ViewResultConsumer(this, 3)));
    }

    /**
     * Checks only that the extras exist and contain KEY_MESSAGE_ID, not the value stored there.
     */
    private boolean validatePersonalMessage() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            Log.appWarning("Message data was null when trying to open ActivityPersonalMessageView");
            return false;
        }
        Bundle bundle = getIntent().getExtras();
        if (!bundle.containsKey(KEY_MESSAGE_ID)) {
            Log.appWarning("MessageId was missing when trying to open ActivityPersonalMessageView");
            return false;
        }
        return true;
    }

    /**
     * Second loading step: fetches the full message by the preview's id, with its own success and
     * error consumers added to the same CompositeDisposable.
     */
    private void loadPersonalMessage(PersonalMessagePreview messagePreview) {
        PersonalMessagesService personalMessagesService = RetrofitSingleton.getAuth().create(PersonalMessagesService.class);
        compositeDisposable.add(personalMessagesService.getPersonalMessage(messagePreview.getMessageId())
                .subscribe(new ViewResultConsumer(this, 0), new ViewResultConsumer(this, 1)));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.appError("ActivityPersonalMessageView onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.appError("ActivityPersonalMessageView onResume()");
        setAnalyticsScreenNameAndSend("Personal-Message-View");
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the intent carried key_thread_id, the main UI's message list is asked to refresh
        // each time this screen stops.
        if (getIntent().getExtras().containsKey("key_thread_id")) {
            ActivityMainUI.refreshMessageList(BaseActivity.getLastBaseActivity().getLastBaseActivity());
        }
    }

    /**
     * Null-checked because the dialog is never created when onCreate returns early for a
     * logged-out user.
     */
    public void dismissProgressDialog() {
        if (this.progressDialogLoadFile != null && this.progressDialogLoadFile.isShowing()) {
            this.progressDialogLoadFile.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before destruction so the dialog windows are not leaked by the finished
        // activity, and the message's loads are dropped so that they don't reach it later.
        dismissProgressDialog();
        if (progressDialogGettingMessageInformation != null) {
            progressDialogGettingMessageInformation.dismiss();
        }
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Adds one ViewAttachment per attachment to the flow layout, and each click starts a new
     * DownloadFileFromURL.
     */
    private void setAttachments(final PersonalMessage message) {
        for (Attachment attachment : message.getAttachments()) {
            ViewAttachment viewAttachment = new ViewAttachment(getActivity());
            attachmentsFlowLayout.addView(viewAttachment);
            viewAttachment.setAttachment(attachment);
            viewAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target path is the external cache dir, then
                    // SELTAVAN_PERSONAL_MESSAGE_CACHE plus the message id, then the file name. new
                    // File(name).getName() keeps only the last path segment, so "docs/report.pdf"
                    // is saved as "report.pdf" in the message's folder. The access token goes in
                    // as a query parameter, and progressDialogLoadFile is handed to the
                    // downloader.
                    new DownloadFileFromURL(ActivityPersonalMessageView.this,
                            getExternalCacheDir() + File.separator + Constants.SELTAVAN_PERSONAL_MESSAGE_CACHE + Long.toString(message.getMessageId()) + File.separator + new File(viewAttachment.getAttachment().getDisplayName()).getName(),
                            viewAttachment.getAttachment().getUrl() + "?access_token=" + AccessTokensManager.getInstance(getApplication()).getAccessToken(), new DownloadFileFromURL.DownloadInterface() {
                        @Override
                        public void success(seltavan.app.common.File file) {
                            super.success(file);
                            // Files whose lowercase extension the in-app media viewer supports,
                            // and whose path is not black-listed, open there; all others go to
                            // another app.
                            if (ActivityDisplayMedia.canDisplayExtension(file.getFileExtension().toLowerCase())
                                    && !ActivityDisplayMedia.isOnBlackList(file.getPath())) {
                                Intent myIntent = new Intent(getActivity(), ActivityDisplayMedia.class);
                                myIntent.putExtra("key_file_path", file.getPath());
                                getActivity().startActivity(myIntent);
                            } else {
                                if (ActivityDisplayMedia.isOnBlackList(file.getPath())) {
                                    Log.appDev("Was on the black list: " + file.getPath());
                                }
                                Log.appDev("Attempt to open file with another app. File: " + file.getFileName());
                                // The MIME type is looked up from the lowercase extension, and
                                // MimeTypeMap gives null for an unknown one.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase()));
                                // FileProvider uses the package name as its authority, so the
                                // app's declared provider must use that same authority string.
                                Uri imageUri = FileProvider.getUriForFile(getActivity(), getPackageName(), file);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                try {
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_application_for_media)));
                                } catch (Exception e) {
                                    Log.appError("Could not load chooser to show media.");
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.activity_course_folder_error_message_missing_media_player), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, progressDialogLoadFile);
                }
            });
        }
    }

    /**
     * Passed to applyComposeType, and used by goToComposeMessageView to choose the bundle key and
     * subject prefix.
     */
    public enum MessageComposeType {REPLY_ALL, FORWARD, REPLY}

    /**
     * Synchronized so that two fast taps cannot read and flip hidingContacts at once. It needs
     * currentPersonalMessage to be set.
     */
    private synchronized void hideOrShowContacts() {
        if (hidingContacts) {
            showAllContacts();
        } else {
            hideAllContacts();
        }
    }

    /**
     * Produces coloured text that only looks like a link; the tap is caught by the listener on the
     * whole recipient view.
     */
    private String makeLink(String text, String hexColorCode) {
        return "<font color='#" + hexColorCode + "'>" + text + "</font>";
    }

    /**
     * Lists every recipient separated by commas. With more than one recipient, it adds a "show
     * less" text in the link colour.
     */
    private void showAllContacts() {
        hidingContacts = false;
        String all = "<font>";
        for (PersonSimple contact : currentPersonalMessage.getTo()) {
            all += contact.getFullName() + ", ";
        }
        // Drops the trailing ", ", so "Ann, Bob, " becomes "Ann, Bob". This assumes at least one
        // recipient.
        all = all.substring(0, all.length() - 2);
        // Masking with 0xffffff removes the alpha byte so the font tag gets an RGB code; for
        // example, 0xFF1A73E8 gives "1a73e8".
        String hexColor = Integer.toHexString(getColor(R.color.main_content_link_blue) & 0xffffff);
        all += "</font> ";
        if (currentPersonalMessage.getTo().size() > 1) {
            all += makeLink(getActivity().getString(R.string.personal_messages_show_less), hexColor);
        }
        to.setText(Html.fromHtml(all));
    }

    private void hideAllContacts() {
        hidingContacts = true;
        String all = "<font>";
        // Needs at least one recipient, since get(0) throws on an empty list. With three
        // recipients the text reads "Ann + 2", followed by the "show all" text.
        all += currentPersonalMessage.getTo().get(0).getFullName();
        if (currentPersonalMessage.getTo().size() > 1) {
            all += " + " + (currentPersonalMessage.getTo().size() - 1);
        }
        String hexColor = Integer.toHexString(getColor(R.color.main_content_link_blue) & 0xffffff);
        all += "</font> ";
        if (currentPersonalMessage.getTo().size() > 1) {
            all += makeLink(getActivity().getString(R.string.activity_personal_messages_show_all), hexColor);
        }
        to.setText(Html.fromHtml(all));
    }

    /**
     * Builds the HTML quote put into the compose body: a div with a left border holding the
     * separator, sender, recipients, date, subject and original text, each in its own div. A null
     * subject or text leaves that line blank.
     */
    private String buildQuotedText(PersonalMessage message) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div style=\"border-left: 1px solid rgb(204, 204, 204); margin: 0pt 0pt 0pt 0.8ex; padding-left: 1ex;\">\n");
        stringBuilder.append(LINE_START);
        stringBuilder.append("----- ");
        stringBuilder.append(getString(R.string.message_original));
        stringBuilder.append(" -----");
        stringBuilder.append(LINE_END);
        stringBuilder.append(LINE_START);
        stringBuilder.append(getString(R.string.message_from));
        stringBuilder.append(' ');
        stringBuilder.append(message.getFrom().getFullName());
        stringBuilder.append(LINE_END);
        appendRecipients(stringBuilder, message.getTo(), R.string.message_to);
        stringBuilder.append(LINE_START);
        stringBuilder.append(getString(R.string.message_date));
        stringBuilder.append(' ');
        // Joda pattern: short weekday, month number and year, then a 12-hour clock with unpadded
        // hour and minute and an AM/PM marker.
        stringBuilder.append(message.getDateReceived().toString("EE MM y, h:m a"));
        stringBuilder.append(LINE_END);
        stringBuilder.append(LINE_START);
        stringBuilder.append(getString(R.string.message_subject));
        stringBuilder.append(' ');
        if (message.getSubject() != null) {
            stringBuilder.append(message.getSubject());
        }
        stringBuilder.append(LINE_END);
        stringBuilder.append(LINE_START);
        if (message.getText() != null) {
            stringBuilder.append(message.getText());
        }
        stringBuilder.append(LINE_END);
        stringBuilder.append("\n</div>\n");

        return stringBuilder.toString();
    }

    private void appendRecipients(StringBuilder stringBuilder, List<PersonSimple> contacts, int stringId) {
        // Writes nothing for an empty list, so the quote never has a blank recipients line.
        if (!contacts.isEmpty()) {
            stringBuilder.append(LINE_START);
            stringBuilder.append(getString(stringId));
            stringBuilder.append(' ');
            // Each name is followed by "; ", giving for example "Ann; Bob; ", which is trimmed to
            // "Ann; Bob" below.
            for (PersonSimple contact : contacts) {
                stringBuilder.append(contact.getFullName());
                stringBuilder.append("; ");
            }
            // Remove the last "; "
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
            stringBuilder.append(LINE_END);
        }
    }

    private void goToComposeMessageView(MessageComposeType messageComposeType) {
        Intent myIntent = new Intent(getActivity(), ActivityPersonalMessageCompose.class);
        final PersonalMessage newPersonalMessage = PersonalMessage.makeCloneForComposeView(currentPersonalMessage);
        // The quote is built from the clone before applyComposeType is called on it, so it shows
        // the clone's fields from before that call.
        newPersonalMessage.setText(buildQuotedText(newPersonalMessage));
        newPersonalMessage.applyComposeType(messageComposeType);
        Bundle bundle = new Bundle();
        // Reply types record the original id under key_is_replied and prefix the subject with the
        // reply label. Forward records it under key_is_forwarded with the forward prefix.
        if (messageComposeType == MessageComposeType.REPLY || messageComposeType == MessageComposeType.REPLY_ALL) {
            bundle.putLong("key_is_replied", currentPersonalMessage.getMessageId());
            newPersonalMessage.setSubject(getString(R.string.subject_reply) + " " + newPersonalMessage.getSubject());
        }
        if (messageComposeType == MessageComposeType.FORWARD) {
            bundle.putLong("key_is_forwarded", currentPersonalMessage.getMessageId());
            newPersonalMessage.setSubject(getString(R.string.subject_forward) + " " + newPersonalMessage.getSubject());
        }
        // The compose screen receives the prepared message serialized in the bundle, plus a flag
        // marking its content as coming from an original message.
        bundle.putSerializable("key_personal_message_data", newPersonalMessage);
        bundle.putBoolean("key_compose_personal_message_from_original_content", true);
        myIntent.putExtras(bundle);
        getActivity().startActivity(myIntent);
        getActivity().overridePendingTransition(R.anim.bounce_right_animation, R.anim.bounce_right_hide_left_fade_out_animation);
    }

    /**
     * Hands a fetched message to showPersonalMessage, and declares Exception because that method
     * does.
     */
    public static void onPersonalMessageLoaded(ActivityPersonalMessageView activityPersonalMessageView, PersonalMessage resultPersonalMessage) throws Exception {
        activityPersonalMessageView.showPersonalMessage(resultPersonalMessage);
    }

    public static void onContactsToggleClicked(ActivityPersonalMessageView activityPersonalMessageView, View view) {
        activityPersonalMessageView.hideOrShowContacts();
    }

    public static void onReplyClicked(ActivityPersonalMessageView activityPersonalMessageView, View view) {
        activityPersonalMessageView.goToComposeMessageView(MessageComposeType.REPLY);
    }

    public static ProgressDialog getProgressDialogLoadFile(ActivityPersonalMessageView activityPersonalMessageView) {
        return activityPersonalMessageView.progressDialogLoadFile;
    }

    public static void onLoadMessageError(ActivityPersonalMessageView activityPersonalMessageView, Throwable th) {
        activityPersonalMessageView.messageFailedToLoad();
    }

    public static void onMenuButtonClick(ActivityPersonalMessageView activityPersonalMessageView, View view) {
        activityPersonalMessageView.showMenuContext();
    }

    public static void onMarkAsReadError(ActivityPersonalMessageView activityPersonalMessageView, Throwable th) {
        activityPersonalMessageView.messageFailedToLoad();
    }

    /**
     * Forwards a preview to loadPersonalMessage, which fetches the full message by the preview's
     * id.
     */
    public static void onPersonalMessagePreview(ActivityPersonalMessageView activityPersonalMessageView, PersonalMessagePreview resultPersonalMessagePreview) {
        activityPersonalMessageView.loadPersonalMessage(resultPersonalMessagePreview);
    }

    /**
     * Touches views, so the message must be delivered on the main thread.
     */
    private void showPersonalMessage(PersonalMessage res) throws Exception {
        currentPersonalMessage = res;
        // Rewrites src links in the body using the domain of the configured base site URL. The
        // result is stored back on the message, so later quoting uses the rewritten text.
        currentPersonalMessage.setText(Utility.parseSrcLinks(currentPersonalMessage.getText(), Utility.getDomainFromUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())));
        AbstractDateTime dateTime = currentPersonalMessage.getDateReceived();
        String formattedDate = "";
        // The date text has two lines: the day of month with the suffix from getLastDigitSuffix,
        // the short month name and the year, then the 24-hour time such as "14:05".
        formattedDate += dateTime.toString("d")
                + Utility.getLastDigitSuffix(Integer.valueOf(dateTime.toString("d"))) + " "
                + dateTime.toString("MMM YYYY");
        formattedDate += "\n";
        formattedDate += "";
        formattedDate += dateTime.toString("HH:mm");
        messageDate.setText(formattedDate);
        from.setText(currentPersonalMessage.getFrom().getFullName());
        // Recipients start collapsed, which matches the initial true value of hidingContacts.
        hideAllContacts();
        subject.setText(currentPersonalMessage.getSubject());
        // JavaScript is turned off before the body is loaded, so scripts in message HTML do not
        // run. The base and history URLs are empty.
        mainContentWebView.getSettings().setJavaScriptEnabled(false);
        mainContentWebView.loadDataWithBaseURL("", currentPersonalMessage.getText(), "Text/html", "UTF-8", "");
        WebSettings webSettings = mainContentWebView.getSettings();
        mainContentWebView.setBackgroundColor(getActivity().getColor(R.color.white));
        setAttachments(currentPersonalMessage);
        // Dismissed last, so the spinner covers the screen until the attachments have been added.
        progressDialogGettingMessageInformation.dismiss();
    }
}
