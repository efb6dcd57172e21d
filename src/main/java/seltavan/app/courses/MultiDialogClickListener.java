/*
 * Dialog button listener shared by four screens, where caseIndex decides which static handler runs
 * and how the untyped first and second fields are read. Index 0 confirms deleting a comment on a
 * course bulletin, and index 1 confirms deleting an instant message. Index 2 confirms a file
 * attachment with a Long length in seconds, and any other index confirms deleting a comment on a
 * stream item. Each handler also receives the dialog and the pressed button.
 */
package seltavan.app.courses;

import android.content.DialogInterface;
import android.view.KeyEvent;

import seltavan.app.common.File;
import seltavan.app.messages.instant_messages.ActivityInstantMessageThread;
import seltavan.app.messages.instant_messages.ListItemBaseThreadItem;
import seltavan.app.messages.instant_messages.SendInstantMessageInputView;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ViewComment;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
	public final Object first;
	public final Object second;
	/**
	 * owner is typed as KeyEvent.Callback, which both activities and views implement. This lets it
	 * hold the input view used by index 2 as well as the activities used by the other indexes.
	 */
	public final KeyEvent.Callback owner;
	public final int caseIndex;

	public MultiDialogClickListener(KeyEvent.Callback owner, Object first, Object second, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (caseIndex) {
			case 0:
				ViewComment viewComment = (ViewComment) first;
				LightBulletin streamItem = (LightBulletin) second;
				ActivityDetailViewCourseBulletin.onDeleteCommentConfirmed((ActivityDetailViewCourseBulletin) owner, viewComment, streamItem, dialog, which);
				break;
			case 1:
				final InstantMessage streamItem2 = (InstantMessage) first;
				final ListItemBaseThreadItem viewComment2 = (ListItemBaseThreadItem) second;
				ActivityInstantMessageThread.onDeleteMessageConfirmed((ActivityInstantMessageThread) owner, streamItem2, viewComment2, dialog, which);
				break;
			case 2:
				final File file = (File) first;
				// second must be a boxed Long here; an Integer passed as second would fail this
				// cast.
				final Long lengthSeconds = (Long) second;
				SendInstantMessageInputView.onAttachmentConfirmed((SendInstantMessageInputView) owner, file, lengthSeconds, dialog, which);
				break;
			default:
				ViewComment viewComment3 = (ViewComment) first;
				StreamItemV2 streamItem3 = (StreamItemV2) second;
				ActivityDetailViewStream.onDeleteCommentConfirmed((ActivityDetailViewStream) owner, viewComment3, streamItem3, dialog, which);
				break;
		}
	}
}
