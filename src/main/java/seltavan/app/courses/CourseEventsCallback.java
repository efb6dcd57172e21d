/*
 * Consumer for a course's calendar events request. Index 0 passes the ListOfCalendarEvent to the
 * success handler, and any other index passes a Throwable to the error handler. Both handlers
 * receive the activity, the course key and the paging result captured when the callback was built.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.ListOfCalendarEvent;

public final class CourseEventsCallback implements Consumer {
	public final ActivityCourseEvents activity;
	public final String courseKey;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int caseIndex;

	public CourseEventsCallback(ActivityCourseEvents activity, String courseKey, ListViewWithPagination.DataResult pagingResult, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.courseKey = courseKey;
		this.pagingResult = pagingResult;
	}

	@Override
	public final void accept(Object value) {
		// The course key and paging result go to both handlers unchanged, so success and failure
		// refer to the same request.
		switch (this.caseIndex) {
			case 0:
				final ListOfCalendarEvent returned = (ListOfCalendarEvent) value;
				ActivityCourseEvents.onCourseEventsLoaded(activity, courseKey, pagingResult, returned);
				break;
			default:
				final Throwable throwable = (Throwable) value;
				ActivityCourseEvents.onCourseEventsError(activity, courseKey, pagingResult, throwable);
				break;
		}
	}
}
