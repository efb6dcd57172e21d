/*
 * Routes an error emitted by an RxJava stream to one of two static error handlers on the
 * add/remove-resources activity. Selector 0 picks the resources handler and any other value picks
 * the folder-resources handler.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

// Forwards an error to one of the activity's handlers, chosen by selector
public final class ResourcesErrorConsumer implements Consumer {
	
	public final ActivityCourseBulletinAddRemoveResources activity;
	public final int selector;
	
	public ResourcesErrorConsumer(final ActivityCourseBulletinAddRemoveResources act, final int selector) {
		this.selector = selector;
		this.activity = act;
	}

	@Override
	public final void accept(final Object obj) {
		// The emitted object is cast to Throwable in both branches, so this consumer fits only
		// error callbacks.
		switch (this.selector) {
			case 0:
				ActivityCourseBulletinAddRemoveResources.handleResourcesError(this.activity, (Throwable)obj);
			break;
			
			default:
				ActivityCourseBulletinAddRemoveResources.handleFolderResourcesError(this.activity, (Throwable)obj);
			break;
		}
    }
}
