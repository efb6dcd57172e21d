/*
 * Consumer that forwards an RxJava value to a static handler chosen by caseIndex. Index 0 passes a
 * loaded Comment to the bulletin detail listener, 1 passes that listener's error, and any other
 * index passes a bulletin-list error.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.Comment;

public final class BulletinsCallback implements Consumer {
	public final Object activity;
	public final int caseIndex;

	public BulletinsCallback(Object activity, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
	}

	@Override
	public final void accept(Object value) {
		// Each branch casts both activity and value. If either is not the type its index expects,
		// the cast throws ClassCastException.
		switch (this.caseIndex) {
			case 0:
				final Comment response = (Comment) value;
				ActivityDetailViewCourseBulletin$3.onCommentLoaded((ActivityDetailViewCourseBulletin$3) activity, response);
				break;
			case 1:
				final Throwable throwable = (Throwable) value;
				ActivityDetailViewCourseBulletin$3.onCommentError((ActivityDetailViewCourseBulletin$3) activity, throwable);
				break;
			default:
				final Throwable throwable2 = (Throwable) value;
				ActivityCourseBulletins.onCourseBulletinsError((ActivityCourseBulletins) activity, throwable2);
				break;
		}
	}
}
