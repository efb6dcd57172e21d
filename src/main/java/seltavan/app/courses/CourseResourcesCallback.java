/*
 * Consumer for course resource requests that routes by caseIndex to three static handlers. Index 0
 * handles a folder's resources, and any index other than 0 or 1 handles more resources for a later
 * page; both take CourseResources. Index 1 handles a Throwable from loading more. Each handler
 * gets the stored paging result and page number.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.model.jsonclasses.CourseResources;

public final class CourseResourcesCallback implements Consumer {
	public final ActivityCourseResources activity;
	public final ListViewWithPagination.DataResult pagingResult;
	public final int pageNumber;
	public final int caseIndex;

	public CourseResourcesCallback(int pageNumber, int caseIndex, ListViewWithPagination.DataResult pagingResult, ActivityCourseResources activity) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.pagingResult = pagingResult;
		this.pageNumber = pageNumber;
	}

	@Override
	public final void accept(Object value) {
		// Unlike the other callbacks here, the error case is index 1 and the default is a success
		// path. Any unlisted index is therefore treated as loaded resources.
		switch (this.caseIndex) {
			case 0:
				final CourseResources resources = (CourseResources) value;
				ActivityCourseResources.onFolderResourcesLoaded(activity, pagingResult, pageNumber, resources);
				break;
			case 1:
				final Throwable throwable = (Throwable) value;
				ActivityCourseResources.onMoreResourcesFailed(activity, pagingResult, pageNumber, throwable);
				break;
			default:
				final CourseResources resources2 = (CourseResources) value;
				ActivityCourseResources.onMoreResourcesLoaded(activity, pagingResult, pageNumber, resources2);
				break;
		}
	}
}
