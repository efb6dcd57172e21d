/*
 * Consumer for one page of a course's recent stream items. Index 0 passes the
 * EntityListOfStreamItemV2 to the success handler, and any other index passes a Throwable to the
 * error handler. Each handler also gets the paging result and page number stored at construction.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.EntityListOfStreamItemV2;

public final class CourseLatestChangesCallback implements Consumer {
	public final ActivityCourseLatestChanges activity;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int pageNumber;
	public final int caseIndex;

	/**
	 * The constructor takes its arguments in a different order from the fields, with the activity
	 * last; callers must follow this order.
	 */
	public CourseLatestChangesCallback(int pageNumber, int caseIndex, ListViewWithPagination.DataResult pagingResult, ActivityCourseLatestChanges activity) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.pagingResult = pagingResult;
		this.pageNumber = pageNumber;
	}

	@Override
	public final void accept(Object value) {
		switch (this.caseIndex) {
			case 0:
				final EntityListOfStreamItemV2 returned = (EntityListOfStreamItemV2) value;
				ActivityCourseLatestChanges.onCourseNewsLoaded(activity, pagingResult, pageNumber, returned);
				break;
			default:
				final Throwable throwable = (Throwable) value;
				ActivityCourseLatestChanges.onCourseNewsError(activity, pagingResult, pageNumber, throwable);
				break;
		}
	}
}
