/*
 * Consumer for one page of course participants. Index 0 passes the ListOfCourseParticipants, and
 * any other index passes a Throwable, to the matching static handler of the activity. Both
 * handlers also receive all six values captured when the callback was built.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.ListOfCourseParticipants;

import java.util.ArrayList;

public final class CourseParticipantsCallback implements Consumer {
	public final ActivityCourseParticipants activity;
	public final int pageNumber;
	/**
	 * items is stored as a reference, so the handler receives the same list object the caller
	 * passed in.
	 */
	public final ArrayList items;
	public final int pageSize;
	/**
	 * refresh and pageSize are never read in this class; they are only relayed.
	 */
	public final boolean refresh;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int caseIndex;

	public CourseParticipantsCallback(ActivityCourseParticipants activity, int pageNumber, ArrayList items, int pageSize, boolean refresh, ListViewWithPagination.DataResult pagingResult, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.items = items;
		this.pageSize = pageSize;
		this.refresh = refresh;
		this.pagingResult = pagingResult;
	}

	@Override
	public final void accept(Object value) {
		switch (this.caseIndex) {
			case 0:
				final ListOfCourseParticipants response = (ListOfCourseParticipants) value;
				ActivityCourseParticipants.onParticipantsLoaded(activity, pageNumber, items, pageSize, refresh, pagingResult, response);
				break;
			default:
				final Throwable throwable = (Throwable) value;
				ActivityCourseParticipants.onParticipantsLoadFailed(activity, pageNumber, items, pageSize, refresh, pagingResult, throwable);
				break;
		}
	}
}
