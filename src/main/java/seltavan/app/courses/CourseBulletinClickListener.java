/*
 * Click listener for the bulletin detail screen that forwards the clicked view, with its stored
 * item, to one of two static handlers on the activity. caseIndex picks the handler and fixes what
 * type item must be.
 */
package seltavan.app.courses;

import android.view.View;

import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.stream.ViewComment;

public final class CourseBulletinClickListener implements View.OnClickListener {
	public final ActivityDetailViewCourseBulletin activity;
	public final Object item;
	public final int caseIndex;

	public CourseBulletinClickListener(ActivityDetailViewCourseBulletin activity, Object item, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		// Index 0 treats item as a LightBulletin, and every other index treats it as a
		// ViewComment.
		switch (caseIndex) {
			case 0:
				LightBulletin lightBulletin = (LightBulletin) item;
				ActivityDetailViewCourseBulletin.onBulletinClicked(activity, lightBulletin, view);
				break;
			default:
				ViewComment viewComment = (ViewComment) item;
				ActivityDetailViewCourseBulletin.onCommentClicked(activity, viewComment, view);
				break;
		}
	}
}
