/*
 * Consumer that hands a loaded EntityListOfElementLink to the bulletin detail activity, together
 * with the links list, index and count captured at construction. Index 0 goes to the first-load
 * handler and any other index goes to the load-more handler. Both branches expect the same
 * response type.
 */
package seltavan.app.courses;

import io.reactivex.functions.Consumer;

import seltavan.app.model.jsonclasses.EntityListOfElementLink;

import java.util.ArrayList;

public final class CourseBulletinLinksCallback implements Consumer {
	public final ActivityDetailViewCourseBulletin activity;
	/**
	 * links, index and count are not read here; they are only carried through to the handler
	 * unchanged.
	 */
	public final ArrayList links;
	public final int index;
	public final int count;
	public final int caseIndex;

	public CourseBulletinLinksCallback(ActivityDetailViewCourseBulletin activity, ArrayList links, int index, int count, int caseIndex) {
		this.caseIndex = caseIndex;
		this.activity = activity;
		this.links = links;
		this.index = index;
		this.count = count;
	}

	@Override
	public final void accept(Object value) {
		switch (this.caseIndex) {
			case 0:
				final EntityListOfElementLink response2 = (EntityListOfElementLink) value;
				ActivityDetailViewCourseBulletin.onBulletinLinksLoaded(activity, links, index, count, response2);
				break;
			default:
				final EntityListOfElementLink response3 = (EntityListOfElementLink) value;
				ActivityDetailViewCourseBulletin.onMoreBulletinLinksLoaded(activity, links, index, count, response3);
				break;
		}
	}
}
