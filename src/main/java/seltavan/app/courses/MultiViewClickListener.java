/*
 * Click listener for four screens that passes two stored values and the clicked view to a static
 * handler picked by caseIndex. Index 0 edits a bulletin comment, and index 1 passes two DateTime
 * values to the calendar screen's onGoToWebClick. Index 2 removes a contact block from a personal
 * message being composed, and any other index opens the edit-or-delete dialog for a stream
 * comment.
 */
package seltavan.app.courses;

import android.view.View;

import seltavan.app.common.BaseActivity;
import seltavan.app.mainui.ActivityDetailViewCalendar;
import seltavan.app.messages.personal_messages.ActivityPersonalMessageCompose;
import seltavan.app.messages.personal_messages.ViewContactBlock;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ViewComment;

import java.io.Serializable;

import org.joda.time.DateTime;

public final class MultiViewClickListener implements View.OnClickListener {
	public final Object item;
	public final Serializable item2;
	/**
	 * activity is a BaseActivity, and each branch downcasts it to the screen its index belongs to.
	 */
	public final BaseActivity activity;
	public final int caseIndex;

	public MultiViewClickListener(BaseActivity activity, Object item, Serializable item2, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.item = item;
		this.item2 = item2;
	}

	@Override
	public final void onClick(View view) {
		// Cases 1 and 2 are written after default but still match their own indexes, because Java
		// checks every case label before using default. Each branch ends in break, so none falls
		// through.
		switch (caseIndex) {
			case 0:
				ViewComment comment = (ViewComment) item;
				LightBulletin lightBulletin = (LightBulletin) item2;
				ActivityDetailViewCourseBulletin.onBulletinEditClick((ActivityDetailViewCourseBulletin) activity, comment, lightBulletin, view);
				break;
			default:
				ViewComment viewComment = (ViewComment) item;
				StreamItemV2 streamItemV2 = (StreamItemV2) item2;
				ActivityDetailViewStream.openEditOrDeleteDialog((ActivityDetailViewStream) activity, viewComment, streamItemV2, view);
				break;
			case 1:
				DateTime startDay = (DateTime) item;
				DateTime viewedDate = (DateTime) item2;
				ActivityDetailViewCalendar.onGoToWebClick((ActivityDetailViewCalendar) activity, startDay, viewedDate, view);
				break;
			case 2:
				ViewContactBlock viewContactBlock = (ViewContactBlock) item;
				PersonSimple personSimple = (PersonSimple) item2;
				ActivityPersonalMessageCompose.onContactBlockRemoved((ActivityPersonalMessageCompose) activity, viewContactBlock, personSimple, view);
				break;
		}
	}
}
