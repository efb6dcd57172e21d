/*
 * Adapts an RxJava Consumer callback into a static call on one of three course activity classes,
 * so one class can serve several subscriptions. The constructor captures an activity, an extra
 * payload, two ints and a selector. accept() casts the activity, the extra and the emitted object
 * to the types the chosen handler expects, and passes index and total through unchanged.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.CourseResources;
import seltavan.app.model.jsonclasses.EntityListOfElementLink;
import seltavan.app.stream.ActivityCreateEditLightBulletin;

import java.util.ArrayList;

// Forwards a paged result to one of several activity handlers, chosen by selector
public final class ActivityResultConsumer implements Consumer {
	
	public final BaseActivity activity;
	public final Object extra;
	public final int index;
	public final int total;
	public final int selector;
	
	public ActivityResultConsumer(final BaseActivity act, final Object extra, final int index, final int total, final int selector) {
		this.selector = selector;
		this.activity = act;
		this.extra = extra;
		this.index = index;
		this.total = total;
	}

    @Override
    public final void accept(final Object obj) {
    	// Selectors 0 and 1 each pick a resources handler, and any other value goes to the
    	// element-link handler. If the selector does not match the real activity or payload types,
    	// the cast throws ClassCastException.
    	switch (this.selector) {
			case 0:
				ActivityCourseBulletinAddRemoveResources.handleResourcesPage((ActivityCourseBulletinAddRemoveResources)this.activity,
						(ArrayList)this.extra, this.index, this.total, (CourseResources)obj);
			break;
			
			case 1:
				// Unlike the other two branches, this one treats the emitted object as a Throwable
				// and the extra as a DataResult, so this case only fits an error callback.
				ActivityCourseResources.onFolderResourcesFailed((ActivityCourseResources)this.activity, (ListViewWithPagination.DataResult)this.extra, this.index, this.total,
						(Throwable)obj);
			break;
			
			default:
				ActivityCreateEditLightBulletin.onElementLinksPageLoaded((ActivityCreateEditLightBulletin)this.activity, 
						(ArrayList)this.extra, this.index, this.total, (EntityListOfElementLink)obj);
			break;
    	}
    }

}
