/*
 * Lets one listener object serve both swipe-to-refresh and IME back events, routing each to a
 * static method on a course activity. onRefresh branches on the selector among three activities.
 * onImeBack ignores the selector and always casts the stored activity to the bulletin detail
 * activity, so it works only when that activity was passed in.
 */
package seltavan.app.courses;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.EditTextBackEvent;

// Refresh and IME-back listener that dispatches to an activity, chosen by selector
public final class BaseActivityListener implements SwipeRefreshLayout.OnRefreshListener, EditTextBackEvent.EditTextImeBackListener {
	
	public final BaseActivity activity;
	public final int selector;
	
	public BaseActivityListener(final BaseActivity act, final int selector) {
		this.selector = selector;
		this.activity = act;
	}
	
	@Override
	public void onRefresh() {
		// Selectors 0 and 1 pick their own activity, and any other value goes to the participants
		// activity's initial-items request.
		switch (this.selector) {
			case 0:
				ActivityCourseBulletinAddRemoveResources.onRefreshRequested((ActivityCourseBulletinAddRemoveResources)this.activity);
			break;
			
			case 1:
				ActivityCourseBulletins.runRefreshList((ActivityCourseBulletins)this.activity);
			break;
			
			default:
				ActivityCourseParticipants.requestInitialItems((ActivityCourseParticipants)this.activity);
			break;
		}
	}
	
	@Override
	public void onImeBack(final EditTextBackEvent editText, final String s) {
		ActivityDetailViewCourseBulletin.onEditTextImeBack((ActivityDetailViewCourseBulletin)this.activity, editText, s);
	}
	
}
