package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.messages.instant_messages.FragmentInstantMessages;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.model.jsonclasses.PersonalMessageList;
import seltavan.app.notificationui.ActivityNotificationListView;
import seltavan.app.stream.FragmentStream;

/**
 * Routes paging results for several list screens by caseIndex: 0 courses, 1 instant message
 * threads, 2 personal messages, 3 notifications, and anything else the stream. Only case 2 is a
 * success path; all the others expect a Throwable.
 */
public final class FragmentResultCallback implements Consumer {
	public final Object owner;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int pageNumber;
	public final int caseIndex;

	/**
	 * Fixes caseIndex to 2, so the personal messages owner is checked by the parameter type rather
	 * than by a cast at run time.
	 */
	public FragmentResultCallback(FragmentPersonalMessages owner, int pageNumber, ListViewWithPagination.DataResult pagingResult) {
		this.caseIndex = 2;
		this.owner = owner;
		this.pageNumber = pageNumber;
		this.pagingResult = pagingResult;
	}

	public FragmentResultCallback(Object owner, ListViewWithPagination.DataResult pagingResult, int pageNumber, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = owner;
		this.pagingResult = pagingResult;
		this.pageNumber = pageNumber;
	}

	@Override
	public final void accept(Object value) {
		switch (caseIndex) {
			// default is listed first but runs only for indexes other than 0 to 3, because label
			// order does not affect matching.
			default:
				FragmentStream fragmentStream = (FragmentStream) owner;
				final Throwable returned = (Throwable) value;
				FragmentStream.onStreamItemsError(fragmentStream, pagingResult, pageNumber, returned);
				break;
			case 0:
				FragmentCourses fragmentCourses = (FragmentCourses) owner;
				final Throwable throwable = (Throwable) value;
				FragmentCourses.handleCoursesError(fragmentCourses, pagingResult, pageNumber, throwable);
				break;
			case 2:
				FragmentPersonalMessages fragmentPersonalMessages = (FragmentPersonalMessages) owner;
				final PersonalMessageList response = (PersonalMessageList) value;
				FragmentPersonalMessages.onPersonalMessagesLoaded(fragmentPersonalMessages, pageNumber, pagingResult, response);
				break;
			case 1:
				FragmentInstantMessages fragmentInstantMessages = (FragmentInstantMessages) owner;
				final Throwable throwable2 = (Throwable) value;
				FragmentInstantMessages.handleThreadListError(fragmentInstantMessages, pagingResult, pageNumber, throwable2);
				break;
			case 3:
				final ActivityNotificationListView notificationListView = (ActivityNotificationListView) owner;
				final Throwable throwable3 = (Throwable) value;
				ActivityNotificationListView.onNotificationListError(notificationListView, pagingResult, pageNumber, throwable3);
				break;
		}
	}
}
