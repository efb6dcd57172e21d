/*
 * Long-click listener shared by two detail screens. Index 0 forwards a comment and a LightBulletin
 * to the course bulletin activity, and any other index forwards a comment and a StreamItemV2 to
 * the stream activity. The handler's boolean is returned unchanged, and Android uses it to decide
 * whether the long click was consumed.
 */
package seltavan.app.courses;

import android.view.View;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.BaseJsonClass;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;
import seltavan.app.stream.ActivityDetailViewStream;
import seltavan.app.stream.ViewComment;

public final class CourseBulletinLongClickListener implements View.OnLongClickListener {
	public final ViewComment comment;
	public final BaseJsonClass item;
	/**
	 * activity is typed as BaseActivity so one class can serve both screens. Each branch downcasts
	 * it, so the subclass passed in must match caseIndex.
	 */
	public final BaseActivity activity;
	public final int caseIndex;

	public CourseBulletinLongClickListener(BaseActivity activity, ViewComment comment, BaseJsonClass item, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.comment = comment;
		this.item = item;
	}

	@Override
	public final boolean onLongClick(View view) {
		switch (caseIndex) {
			case 0:
				ViewComment comment = this.comment;
				LightBulletin item = (LightBulletin) this.item;
				return ActivityDetailViewCourseBulletin.onBulletinLongClicked((ActivityDetailViewCourseBulletin) activity, comment, item, view);
			default:
				ViewComment viewComment = this.comment;
				StreamItemV2 streamItemV2 = (StreamItemV2) this.item;
				return ActivityDetailViewStream.onCommentLongClick((ActivityDetailViewStream) activity, viewComment, streamItemV2, view);
		}
	}
}
