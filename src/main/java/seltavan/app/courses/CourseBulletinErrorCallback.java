/*
 * Consumer for the bulletin detail screen that forwards one value to a static handler picked by
 * caseIndex, covering bulletin detail, link, delete, attachment and image results. Indexes 4, 6
 * and 9 are success paths that take a String, and every other index expects a Throwable.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

public final class CourseBulletinErrorCallback implements Consumer {
	public final ActivityDetailViewCourseBulletin activity;
	public final int caseIndex;

	public CourseBulletinErrorCallback(ActivityDetailViewCourseBulletin activity, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
	}

	@Override
	public final void accept(Object value) {
		switch (this.caseIndex) {
			case 0:
				ActivityDetailViewCourseBulletin.onBulletinDetailError(activity, (Throwable) value);
				break;
			case 1:
				ActivityDetailViewCourseBulletin.onLinkDeleteError(activity, (Throwable) value);
				break;
			case 2:
				ActivityDetailViewCourseBulletin.onAttachmentError(activity, (Throwable) value);
				break;
			case 3:
				ActivityDetailViewCourseBulletin.onAttachmentUpdateError(activity, (Throwable) value);
				break;
			case 4:
				ActivityDetailViewCourseBulletin.onLinkSuccess(activity, (String) value);
				break;
			case 5:
				ActivityDetailViewCourseBulletin.onLinkError(activity, (Throwable) value);
				break;
			case 6:
				ActivityDetailViewCourseBulletin.onDeleteSuccess(activity, (String) value);
				break;
			case 7:
				ActivityDetailViewCourseBulletin.onDeleteError(activity, (Throwable) value);
				break;
			case 8:
				ActivityDetailViewCourseBulletin.onImageError(activity, (Throwable) value);
				break;
			case 9:
				ActivityDetailViewCourseBulletin.onImageSuccess(activity, (String) value);
				break;
			// Any index above 9, or a negative one, lands here as a load error. A new case must be
			// added above this default, or it will be routed to onLoadError.
			default:
				ActivityDetailViewCourseBulletin.onLoadError(activity, (Throwable) value);
				break;
		}
	}
}
