/*
 * A message input bar that lets the user type and send an instant message, edit an existing one,
 * or pick a file and send it as an attachment. The host calls init first, which stores the
 * activity and wires the send, cancel-edit and attachment listeners, and it sets permissions
 * before any send. Text goes from the send button to sendOrCreateInstantMessageThread, or to a
 * text patch while editing. A file takes the path: storage permission, chooser, the host's
 * activity result forwarded to onAttachmentActivityResult, a server settings check, a confirm
 * dialog, the upload, then the same send call with the returned GUID.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.File;
import seltavan.app.common.ThemeUtilsKt;
import seltavan.app.messages.instant_messages.signalr.SignalRFallbackHandler;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageToPatch;
import seltavan.app.model.jsonclasses.InstantMessageToSendV2;
import seltavan.app.model.jsonclasses.TupleOfGuidAndString;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.joda.time.DateTime;

import retrofit2.HttpException;

public class SendInstantMessageInputView extends RelativeLayout {

    /**
     * Request code passed to startActivityForResult when the chooser opens. The result goes to the
     * activity, so it reaches onAttachmentActivityResult only if the host forwards it.
     */
    public static final int ATTACHMENT_PICKED_REQUEST_CODE = 12512;
    @BindView(R.id.input_message_attachment_button)
    ImageView attachmentButton;
    @BindView(R.id.input_message_cancel_edit_button)
    ImageView editCancelButton;
    @BindView(R.id.sendInstantMessageButton)
    ImageView sendInstantMessageButton;
    @BindView(R.id.input_message_content)
    EditTextBackEvent messageContent;
    @BindView(R.id.sendblocker)
    TextView textViewMessageDisabled;
    @BindView(R.id.input_message_reply_icon)
    ImageView replyIcon;
    @BindView(R.id.input_message_forward_icon)
    ImageView forwardIcon;
    private BaseActivity baseActivity;
    private SendInstantMessageInterface sendInstantMessageInterface;
    private NewThreadContactHolder newThreadContactHolder;
    private InstantMessagePermissions instantMessagePermissions;
    /**
     * Time of the last accepted send, in epoch milliseconds. It starts at construction time, so a
     * send within 500 ms of creating the view is dropped by the throttle in
     * sendOrCreateInstantMessageThread.
     */
    private long lastInstantMessageSent = DateTime.now().getMillis();
    /**
     * Id of the message being edited. When non-null, the send button patches that message's text
     * instead of sending a new one. editInstantMessage sets it and exitEdit clears it.
     */
    private Long instantMessageToEditId;
    /**
     * Thread given to init. It is read when an attachment is sent; null there starts a new thread.
     */
    private Long threadId;
    /**
     * Send is enabled only when this is true and the text is not empty. init sets it when a
     * thread, a forward or a reply is present; otherwise the host must call setHasRecipient.
     */
    private boolean hasRecipient = false;
    /**
     * Storage permission is requested before the system chooser opens. A declined request only
     * shows a toast. The chooser is started from the activity, so its result returns through the
     * activity's onActivityResult.
     */
    private View.OnClickListener attachmentButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            PermissionsController.getInstance().checkAndRequestPermissions(
                    SendInstantMessageInputView.this.baseActivity,
                    PermissionsController.getStoragePermissionsSet(),
                    new PermissionsController.SuccessOrFailureInterface() {
                        @Override
                        public void onDeclined() {
                            Toast.makeText(SendInstantMessageInputView.this.baseActivity,
                                    SendInstantMessageInputView.this.baseActivity.getString(R.string.instant_message_attachment_permission_declined),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onGranted() {
                            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            // Any MIME type is allowed, but CATEGORY_OPENABLE restricts the
                            // chooser to content that can be opened as a stream.
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            SendInstantMessageInputView.this.baseActivity.startActivityForResult(
                                    Intent.createChooser(intent, SendInstantMessageInputView.this.getContext().getString(R.string.instant_message_attachment_chooser_title)),
                                    ATTACHMENT_PICKED_REQUEST_CODE);
                        }
                    });
        }
    };

    public SendInstantMessageInputView(final Context context) {
        super(context);
        this.initView(context);
    }

    public SendInstantMessageInputView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public SendInstantMessageInputView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.view_send_instant_message_input, this);
        ButterKnife.bind(this, this);
    }

    private boolean isBaseActivityStillActive(final BaseActivity activity) {
        return activity != null && activity.isRunning();
    }

    /**
     * Dismissing a dialog whose activity is finishing or destroyed can throw, so those states are
     * skipped and any remaining exception is logged rather than thrown.
     */
    private void dismissModal(final Activity activity, final ProgressDialog dialog) {
        if (!activity.isDestroyed() && !activity.isFinishing() && dialog != null) {
            try {
                dialog.dismiss();
            } catch (final Exception e) {
                Log.appError(Arrays.toString(e.getStackTrace()));
            }
        }
    }

    private void failedToCreateNewThread(final String reason) {
        Log.appError("Failed to create new thread, reason: " + reason);
        Toast.makeText(this.baseActivity.getActivity(), this.baseActivity.getString(R.string.instant_message_create_thread_failed_SNACKBAR), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unsubscribes the SignalR fallback handler for the given activity. Each send and edit calls
     * this before its network request.
     */
    private void stopSignalR(final BaseActivity activity) {
        SignalRFallbackHandler.getInstance().unsubscribe(activity);
    }

    /**
     * Asks the user to confirm, checks the file against free heap, uploads it to temporary
     * storage, then sends a message carrying the returned file GUID to the given thread.
     */
    private void sendAttachment(final File file, final Long instantMessageThreadId) {
        if (file == null && this.isBaseActivityStillActive(this.baseActivity)) {
            Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_missing_SNACKBAR), Toast.LENGTH_SHORT).show();
            return;
        }
        // A path that no longer exists, for example a file removed after it was picked, logs the
        // path and shows the missing-attachment toast.
        if (file.exists()) {
            BaseActivity.sendActionEventAnalytics("Sending-Attachment-IM");
            if (this.isBaseActivityStillActive(this.baseActivity)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.baseActivity);
                builder.setMessage(this.baseActivity.getString(R.string.attachment_confirm_send_message, file.getFileName()));
                // All upload work starts only after the user confirms. The negative button has no
                // listener and just closes the dialog.
                builder.setPositiveButton(this.baseActivity.getString(R.string.attachment_confirm_send_BUTTON), (dialogInterface, which) -> {
                    final ProgressDialog progressDialog = new ProgressDialog(this.baseActivity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(this.baseActivity.getString(R.string.instant_message_attachment_uploading));
                    // A cancelable dialog lets the back key cancel the upload through the cancel
                    // listener below, while taps outside do not.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);

                    // Refuse files larger than 40% of the memory still available to the app
                    final Runtime runtime = Runtime.getRuntime();
                    // Worked example: with maxMemory 256 MB and 56 MB in use, available is 200 MB
                    // and the limit is 80 MB, so a 100 MB file is refused before any upload
                    // starts.
                    final long availableMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
                    if (file.length() > availableMemory * 0.4F) {
                        Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_too_large_SNACKBAR), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Shown only after the size check passes, so a refused file leaves no spinner
                    // behind.
                    progressDialog.show();

                    // The server replies with a list of uploaded files. Only the first entry's
                    // GUID is used, which matches the single file part sent.
                    final Disposable disposable = RetrofitSingleton.getAuth()
                            .create(InstantMessageService.class)
                            .uploadFileToInstantMessageTemporaryStorage(file.getFileName(),
                                    CommonService.CommonUtility.prepareFilePart(file))
                            .subscribe(
                                    (final ArrayList<TupleOfGuidAndString> uploadedFiles) -> {
                                        this.dismissModal(this.baseActivity, progressDialog);
                                        Log.appDev("File GUID: " + uploadedFiles.get(0).getFileGUID());
                                        // Content is null, but the GUID makes the message
                                        // non-empty, so the empty check in
                                        // sendOrCreateInstantMessageThread passes. A null thread
                                        // id creates a new thread.
                                        this.sendOrCreateInstantMessageThread(null, uploadedFiles.get(0).getFileGUID(), instantMessageThreadId, null, null);
                                    },
                                    (final Throwable throwable) -> {
                                        Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_upload_failed_SNACKBAR), Toast.LENGTH_SHORT).show();
                                        this.dismissModal(this.baseActivity, progressDialog);
                                    });
                    // Registered after subscribing because it needs the Disposable. Disposing
                    // stops delivery, so neither the success nor the error handler runs after a
                    // cancel.
                    progressDialog.setOnCancelListener(cancelledDialog -> {
                        Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_upload_cancelled_SNACKBAR), Toast.LENGTH_SHORT).show();
                        disposable.dispose();
                    });
                });
                builder.setNegativeButton(this.baseActivity.getString(R.string.attachment_confirm_cancel_BUTTON), null);
                builder.show();
            } else if (this.baseActivity == null) {
                Log.appError("baseActivity was null.");
            } else if (!this.baseActivity.isRunning()) {
                Log.appError("baseActivity was not running.");
            }
        } else {
            Log.appError("File doesn't exist of path when trying to upload attachment. Uri: " + file.getPath());
            Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_missing_SNACKBAR), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the text field and both buttons and shows the reason in their place. The edit-cancel,
     * reply and forward icons keep their visibility. enable reverses this.
     */
    public void disable(final String disabledReason) {
        this.textViewMessageDisabled.setText(disabledReason);
        this.textViewMessageDisabled.setVisibility(View.VISIBLE);
        this.attachmentButton.setVisibility(View.GONE);
        this.sendInstantMessageButton.setVisibility(View.GONE);
        this.messageContent.setVisibility(View.GONE);
    }

    /**
     * Keeps the button visible but unclickable, and removes the enabled state from its drawable so
     * it looks disabled.
     */
    public void disableAttachmentButton() {
        this.attachmentButton.setClickable(false);
        ThemeUtilsKt.removeImageState(this.attachmentButton, android.R.attr.state_enabled);
    }

    public void disableSendTextButton() {
        this.sendInstantMessageButton.setClickable(false);
        ThemeUtilsKt.removeImageState(this.sendInstantMessageButton, android.R.attr.state_enabled);
    }

    /**
     * Puts the view into edit mode. enable runs first and may show the attachment button, which
     * the next line hides again. The 200 ms delay lets the text be laid out before the keyboard
     * opens and the cursor moves to the end.
     */
    public void editInstantMessage(final Long messageId, final CharSequence messageContent) {
        this.enable();
        this.attachmentButton.setVisibility(View.GONE);
        this.editCancelButton.setVisibility(View.VISIBLE);
        this.messageContent.setText(messageContent);
        this.messageContent.postDelayed(() -> {
            this.baseActivity.showSoftKeyboard(this.messageContent);
            this.messageContent.setSelection(this.messageContent.getText().length());
        }, 200L);
        this.instantMessageToEditId = messageId;
    }

    /**
     * The attachment button returns only when no edit, reply or forward icon is visible, because
     * those modes send text only.
     */
    public void enable() {
        this.textViewMessageDisabled.setVisibility(View.GONE);

        if (this.editCancelButton.getVisibility() != View.VISIBLE &&
                this.replyIcon.getVisibility() != View.VISIBLE &&
                this.forwardIcon.getVisibility() != View.VISIBLE) {
            this.attachmentButton.setVisibility(View.VISIBLE);
        }
        this.sendInstantMessageButton.setVisibility(View.VISIBLE);
        this.messageContent.setVisibility(View.VISIBLE);
    }

    public void enableAttachmentButton() {
        this.attachmentButton.setClickable(true);
        this.attachmentButton.setFocusable(true);
        ThemeUtilsKt.addImageState(this.attachmentButton, android.R.attr.state_enabled);
    }

    /**
     * Enabling needs both a recipient and non-empty text. Otherwise this falls back to disabling;
     * for example, typing into a new message with no recipient leaves send disabled.
     */
    public void enableSendTextButton() {
        if (!this.hasRecipient || this.messageContent.getText().length() <= 0) {
            this.disableSendTextButton();
            return;
        }
        this.sendInstantMessageButton.setClickable(true);
        this.sendInstantMessageButton.setFocusable(true);
        ThemeUtilsKt.addImageState(this.sendInstantMessageButton, android.R.attr.state_enabled);
    }

    /**
     * Leaves edit mode by clearing the text, focus and keyboard. The attachment button is shown
     * again whether or not a reply or forward icon is visible.
     */
    public void exitEdit() {
        this.messageContent.setText("");
        this.messageContent.clearFocus();
        if (this.baseActivity != null) {
            this.baseActivity.hideSoftKeyboard();
        }
        this.instantMessageToEditId = null;
        this.editCancelButton.setVisibility(View.GONE);
        this.attachmentButton.setVisibility(View.VISIBLE);
    }

    public EditTextBackEvent getMessageContent() {
        return this.messageContent;
    }

    public NewThreadContactHolder getNewThreadContactHolder() {
        return this.newThreadContactHolder;
    }

    /**
     * Must run before any button is used, because the listeners and the activity reference are set
     * only here. Each call creates a new NewThreadContactHolder, so recipients added before a
     * second call are lost.
     */
    public void init(final BaseActivity baseActivity,
                     final Long threadId,
                     final SendInstantMessageInterface sendInstantMessageInterface,
                     final InstantMessage instantMessageToForward,
                     final InstantMessage instantMessageToReplyTo) {
        this.baseActivity = baseActivity;
        this.sendInstantMessageInterface = sendInstantMessageInterface;
        this.newThreadContactHolder = new NewThreadContactHolder();
        this.threadId = threadId;

        // Forwarding or replying already fixes the recipient and sends text only, so attachments
        // are hidden and send can be enabled.
        if (instantMessageToForward != null || instantMessageToReplyTo != null) {
            this.attachmentButton.setVisibility(View.GONE);
            this.setHasRecipient(true);
        }

        if (threadId != null) {
            this.setHasRecipient(true);
        }

        this.attachmentButton.setOnClickListener(this.attachmentButtonOnClickListener);
        this.editCancelButton.setOnClickListener(view -> sendInstantMessageInterface.messageEditCancelled());
        // The lambda uses the threadId parameter captured at init. With no thread, a new thread is
        // created; with a thread and no edit pending, the message is added to it; otherwise the
        // edited text is patched.
        this.sendInstantMessageButton.setOnClickListener((final View view) -> {
            if (threadId == null) {
                this.sendOrCreateInstantMessageThread(this.messageContent.getText().toString(), null, null, instantMessageToForward, instantMessageToReplyTo);
            } else if (this.instantMessageToEditId == null) {
                this.sendOrCreateInstantMessageThread(this.messageContent.getText().toString(), null, threadId, instantMessageToForward, instantMessageToReplyTo);
            } else {
                // On a failed patch the host gets messageEditCancelled, so the UI leaves edit mode
                // as if the user had cancelled.
                this.stopSignalR(baseActivity);
                RetrofitSingleton.getAuth()
                        .create(InstantMessageService.class)
                        .updateInstantMessageText(new InstantMessageToPatch(this.instantMessageToEditId, this.messageContent.getText().toString()))
                        .subscribe(
                                sendInstantMessageInterface::messageEdited,
                                (final Throwable throwable) -> {
                                    Toast.makeText(this.getContext(), this.getContext().getString(R.string.instant_message_edit_failed_SNACKBAR), Toast.LENGTH_SHORT).show();
                                    sendInstantMessageInterface.messageEditCancelled();
                                });
            }
        });
        // Send starts unclickable; enableSendTextButton at the end of init re-evaluates it once
        // the listeners and recipient flag are set.
        this.sendInstantMessageButton.setClickable(false);

        this.messageContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // Runs after every edit: any text re-checks the recipient rule in
                // enableSendTextButton, and empty text always disables send.
                if (s.length() > 0) {
                    SendInstantMessageInputView.this.enableSendTextButton();
                } else {
                    SendInstantMessageInputView.this.disableSendTextButton();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }
        });
        this.enableSendTextButton();
    }

    public boolean isEditingMessage() {
        return this.instantMessageToEditId != null;
    }

    /**
     * Returns true when a file was obtained from the result, meaning the result was handled. The
     * size and type checks then run asynchronously when the settings arrive, and only a file that
     * passes both reaches sendAttachment.
     */
    public boolean onAttachmentActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final File file = FileUploadHelperKt.getAttachmentFile(this.getContext(), requestCode, resultCode, data);

        if (file != null) {
            SignalRFallbackHandler.getInstance().getInstantMessageSettings().subscribe(
                    settings -> {
                        // Shows the limit in whole megabytes using integer division by 1048576;
                        // for example, a limit of 10485760 bytes shows 10, and 15728639 bytes
                        // shows 14.
                        if (file.length() > settings.getMaxAttachmentFileSizeInBytes() && this.isBaseActivityStillActive(this.baseActivity)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this.baseActivity);
                            builder.setMessage(this.baseActivity.getString(R.string.instant_message_attachment_max_size,
                                    settings.getMaxAttachmentFileSizeInBytes() / 1048576L));
                            builder.setPositiveButton(this.baseActivity.getString(R.string.instant_message_attachment_ok_BUTTON), (dialog, which) -> {
                            });
                            builder.show();
                        } else if (Arrays.asList(settings.getIllegalFileExtensions()).contains(file.getFileExtension())
                                && this.isBaseActivityStillActive(this.baseActivity)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this.baseActivity);
                            builder.setMessage(this.baseActivity.getString(R.string.file_type_not_allowed));
                            builder.setPositiveButton(this.baseActivity.getString(R.string.instant_message_attachment_ok_BUTTON), (dialog, which) -> {
                            });
                            builder.show();
                        } else {
                            // Uses the thread from init; a null thread means the attachment
                            // creates a new thread.
                            this.sendAttachment(file, this.threadId);
                        }
                    },
                    (final Throwable throwable) -> {
                        Log.appError("Failed to get file settings.");
                        Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_attachment_settings_failed_SNACKBAR), Toast.LENGTH_LONG).show();
                    });
            return true;
        }
        return false;
    }

    /**
     * If a thread already exists, it will be updated. Otherwise it will be created.
     *
     * @param content           the message content
     * @param fileGUID          File Guid - optional
     * @param instantMessageThreadId   Thread id, or null to create a new thread
     * @param instantMessageForwarded   the message being forwarded, if any
     * @param instantMessageToReplyTo   the message being replied to, if any
     */
    public void sendOrCreateInstantMessageThread(final String content,
                                                 final String fileGUID,
                                                 final Long instantMessageThreadId,
                                                 final InstantMessage instantMessageForwarded,
                                                 final InstantMessage instantMessageToReplyTo) {
        // Individual sending is used only when the holder's flag is on, the recipients add up to
        // more than one participant, and the permissions allow it. Permissions must be set by
        // then.
        final boolean isNewMessageToSendIndividually =
                this.newThreadContactHolder.getSendAsIndividualMessages() &&
                        this.newThreadContactHolder.countAllParticipants() > 1 &&
                        this.instantMessagePermissions.canUseSendAsIndividualMessages();

        // Runs before the throttle, so even a dropped call unsubscribes SignalR.
        this.stopSignalR(this.baseActivity);

        // Throttle: with a last send at 1000 ms, a call at 1400 ms sees 1500 > 1400 and returns; a
        // call at 1600 ms goes ahead.
        if (this.lastInstantMessageSent + 500 > DateTime.now().getMillis()) {
            Log.appDev("Can only send one message per N-ms.");
            return;
        }
        // Updated before the empty check, so an empty attempt also starts a new 500 ms window.
        this.lastInstantMessageSent = DateTime.now().getMillis();

        // A message needs either non-blank text or a file GUID; whitespace-only text with no file
        // is refused.
        if ((content == null || content.trim().isEmpty()) &&
                (fileGUID == null || fileGUID.isEmpty())) {
            Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_empty_message_SNACKBAR), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_sending_SNACKBAR), Toast.LENGTH_SHORT).show();

        // A reply goes only to the author of the replied message, with no course or project
        // recipients. Otherwise all three recipient lists come from the holder.
        final InstantMessageToSendV2 toSendV2 = InstantMessageToSendV2.createOrUpdatePersonsThread(
                instantMessageThreadId,
                content,
                isNewMessageToSendIndividually,
                instantMessageToReplyTo != null ? new ArrayList<Long>() {{
                    add(instantMessageToReplyTo.getCreatedBy());
                }} : new ArrayList<>(Arrays.asList(this.newThreadContactHolder.getPersonRecipientsIds())),
                instantMessageToReplyTo != null ? null : new ArrayList<>(Arrays.asList(this.newThreadContactHolder.getCourseRecipientsIds())),
                instantMessageToReplyTo != null ? null : new ArrayList<>(Arrays.asList(this.newThreadContactHolder.getProjectRecipientsIds())),
                new ArrayList<String>() {
                    {
                        // The file list always has one entry, which is null for a text-only
                        // message.
                        add(fileGUID);
                    }
                },
                instantMessageForwarded == null ? null : instantMessageForwarded.getMessageId(),
                instantMessageToReplyTo == null ? null : instantMessageToReplyTo.getMessageId()
        );

        RetrofitSingleton.getAuth()
                .create(InstantMessageService.class)
                .updateOrCreateInstantMessageThread(toSendV2)
                .subscribe(
                        (final InstantMessageThread thread) -> {
                            // Clears the input only on success, so the text stays for a retry
                            // after a failure.
                            this.messageContent.setText("");
                            final SendInstantMessageInterface messageInterface = this.sendInstantMessageInterface;
                            if (messageInterface != null) {
                                // The callback is chosen by whether a thread id was given, not by
                                // what the server returns.
                                if (instantMessageThreadId == null) {
                                    messageInterface.newThreadCreated(thread);
                                } else {
                                    messageInterface.messageSentToThread(thread);
                                }
                            }
                        },
                        (final Throwable throwable) -> {
                            // For a new thread, a 403 notifies the host and the generic failure
                            // toast still shows. For an existing thread, a 403 notifies the host
                            // instead of showing the toast.
                            if (instantMessageThreadId == null) {
                                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
                                    this.sendInstantMessageInterface.messageSentForbidden();
                                }
                                this.failedToCreateNewThread(throwable.getMessage());
                            } else {
                                Log.appError("Failed to send instant message: " + throwable.getMessage());
                                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
                                    this.sendInstantMessageInterface.messageSentForbidden();
                                } else {
                                    Toast.makeText(this.baseActivity, this.baseActivity.getString(R.string.instant_message_send_failed_SNACKBAR), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    }

    public void setHasRecipient(final boolean hasRecipient) {
        this.hasRecipient = hasRecipient;
    }

    /**
     * Stores permissions read by sendOrCreateInstantMessageThread, which dereferences them, so
     * this must be called before a send.
     */
    public void setInstantMessagePermissions(final InstantMessagePermissions instantMessagePermissions) {
        this.instantMessagePermissions = instantMessagePermissions;
    }
    /**
     * Holds the recipients chosen for a new message. Each recipient is stored in its type's list
     * and also in allRecipients, which is used for lookups and the single-project rule. Courses
     * and projects count by their participant totals.
     */
    public static class NewThreadContactHolder {

        private ArrayList<InstantMessageRecipient> personRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> courseRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> projectRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> allRecipients = new ArrayList<>();
        private boolean sendAsIndividualMessages = true;
        private InstantMessageRecipient course;
        private InstantMessageRecipient project;

        /**
         * The type name "Course" or "Project" picks the list; any other type, including null, is
         * stored as a person. Duplicates are not checked here, so callers use containsRecipient
         * first.
         */
        public void addNewContact(final InstantMessageRecipient contactToAdd) {
            if ("Course".equals(contactToAdd.getTypeName())) {
                this.courseRecipients.add(contactToAdd);
            } else if ("Project".equals(contactToAdd.getTypeName())) {
                this.projectRecipients.add(contactToAdd);
            } else {
                this.personRecipients.add(contactToAdd);
            }
            this.allRecipients.add(contactToAdd);
        }

        /**
         * Returns false unless the user is typing, both inputs are present and the permission is
         * granted. A single project as the only recipient is refused. Otherwise this is the
         * participant-range rule; for example, two persons with a maximum of 50 gives true.
         */
        public boolean canSendAsIndividualMessages(final boolean isTyping,
                                                   final InstantMessagePermissions permissions,
                                                   final InstantMessageSettings settings) {
            if (!isTyping || permissions == null || settings == null) {
                return false;
            }

            if (!permissions.canUseSendAsIndividualMessages()) {
                return false;
            }
            if (this.allRecipients.size() == 1 && this.projectRecipients.size() == 1) {
                return false;
            }
            return this.isLegalNumberOfParticipants(settings);
        }

        /**
         * A match needs both the same id and the same type name, so a person and a course with
         * equal ids are different recipients.
         */
        public boolean containsRecipient(final InstantMessageRecipient recipient) {
            for (final InstantMessageRecipient existingRecipient : this.allRecipients) {
                if (existingRecipient.getId() == recipient.getId() && existingRecipient.getTypeName().equals(recipient.getTypeName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each person counts as one, and each course or project adds its participant count.
         * Example: 2 persons plus a course of 30 gives 32.
         */
        public long countAllParticipants() {
            return this.personRecipients.size() + this.countCourseParticipants() + this.countProjectParticipants();
        }

        public long countCourseParticipants() {
            long counter = 0;
            for (final InstantMessageRecipient instantMessageRecipient : this.courseRecipients) {
                counter += instantMessageRecipient.getParticipantsCount();
            }
            return counter;
        }

        public long countProjectParticipants() {
            long counter = 0;
            for (final InstantMessageRecipient instantMessageRecipient : this.projectRecipients) {
                counter += instantMessageRecipient.getParticipantsCount();
            }
            return counter;
        }

        public ArrayList<InstantMessageRecipient> getAllRecipients() {
            return this.allRecipients;
        }

        public InstantMessageRecipient getCourse() {
            return this.course;
        }

        public Long getCourseId() {
            return this.course == null ? null : this.course.getId();
        }

        public Long[] getCourseRecipientsIds() {

            return this.getInstantMessageRecipientsIds(this.courseRecipients);
        }

        /**
         * Returns ids in list order; an empty list gives an empty array.
         */
        public Long[] getInstantMessageRecipientsIds(final ArrayList<InstantMessageRecipient> recipients) {
            final Long[] ids = new Long[recipients.size()];
            int i = 0;
            for (final InstantMessageRecipient instantMessageRecipient : recipients) {
                ids[i++] = instantMessageRecipient.getId();
            }
            return ids;
        }

        public ArrayList<InstantMessageRecipient> getPersonRecipients() {
            return this.personRecipients;
        }

        public Long[] getPersonRecipientsIds() {
            return this.getInstantMessageRecipientsIds(this.personRecipients);
        }

        public Long getProjectId() {
            return this.project == null ? null : this.project.getId();
        }

        public Long[] getProjectRecipientsIds() {
            return this.getInstantMessageRecipientsIds(this.projectRecipients);
        }

        public boolean getSendAsIndividualMessages() {
            return this.sendAsIndividualMessages;
        }

        /**
         * Valid range is 2 to the settings maximum inclusive. With a maximum of 50, 1 and 51 are
         * illegal and 50 is legal.
         */
        public boolean isLegalNumberOfParticipants(final InstantMessageSettings settings) {
            final long numberOfParticipants = this.countAllParticipants();
            return numberOfParticipants > 1 &&
                    numberOfParticipants <= settings.getMaxParticipantsInAMessageThread();
        }

        /**
         * Removes the recipient from every list it could be in. Matching is by id alone, so each
         * list loses at most one entry with that id, whatever its type.
         */
        public void removeContact(final ListItemInstantMessageContact contactToRemove) {
            final InstantMessageRecipient recipientToRemove = contactToRemove.getInstantMessageRecipient();
            this.removeRecipientFromArray(this.personRecipients, recipientToRemove);
            this.removeRecipientFromArray(this.courseRecipients, recipientToRemove);
            this.removeRecipientFromArray(this.projectRecipients, recipientToRemove);
            this.removeRecipientFromArray(this.allRecipients, recipientToRemove);
        }

        /**
         * Uses the iterator's remove so the list can change during the loop, and stops after the
         * first match.
         */
        public void removeRecipientFromArray(final ArrayList<InstantMessageRecipient> recipientArray, final InstantMessageRecipient recipientToRemove) {
            final Iterator it = recipientArray.iterator();
            while (it.hasNext()) {
                if (((InstantMessageRecipient) it.next()).getId() == recipientToRemove.getId()) {
                    it.remove();
                    break;
                }
            }
        }

        public void setSendAsIndividualMessages(final boolean sendAsIndividualMessages) {
            this.sendAsIndividualMessages = sendAsIndividualMessages;
        }

    }
    /**
     * Callbacks from this view to its host. Every method defaults to doing nothing, so hosts
     * override only what they need.
     */
    public abstract static class SendInstantMessageInterface {
        public void fileSent(final String fileObjectGUID) {

        }

        public void messageEdited(final InstantMessage editedMessage) {

        }

        public void messageEditCancelled() {

        }

        public void messageSentToThread(final InstantMessageThread thread) {

        }

        public void newThreadCreated(final InstantMessageThread thread) {

        }

        public void messageSentForbidden() {

        }
    }
}
