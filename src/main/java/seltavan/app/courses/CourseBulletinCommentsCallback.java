/*
 * Consumer for comment requests on one bulletin. caseIndex chooses between the first load and a
 * later load of more comments, each with a success handler and an error handler. Every branch
 * passes the stored activity and bulletin along with the value.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.ListOfComment;

public final class CourseBulletinCommentsCallback implements Consumer {
	public final ActivityDetailViewCourseBulletin activity;
	public final LightBulletin bulletin;
	public final int caseIndex;

	public CourseBulletinCommentsCallback(ActivityDetailViewCourseBulletin activity, LightBulletin bulletin, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.bulletin = bulletin;
	}

	@Override
	public final void accept(Object value) {
		// Indexes 0 and 2 expect a ListOfComment, while 1 and any other index expect a Throwable.
		// A value of the wrong type fails at the cast.
		switch (this.caseIndex) {
			case 0:
				final ListOfComment response = (ListOfComment) value;
				ActivityDetailViewCourseBulletin.onBulletinCommentsLoaded(activity, bulletin, response);
				break;
			case 1:
				final Throwable throwable = (Throwable) value;
				ActivityDetailViewCourseBulletin.onBulletinCommentsError(activity, bulletin, throwable);
				break;
			case 2:
				final ListOfComment response2 = (ListOfComment) value;
				ActivityDetailViewCourseBulletin.onMoreBulletinCommentsLoaded(activity, bulletin, response2);
				break;
			default:
				final Throwable throwable2 = (Throwable) value;
				ActivityDetailViewCourseBulletin.onMoreBulletinCommentsError(activity, bulletin, throwable2);
				break;
		}
	}
}
