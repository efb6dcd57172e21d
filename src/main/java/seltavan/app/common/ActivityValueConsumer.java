/*
 * Receives an Rx value and forwards it to a static handler chosen by kind, together with the
 * activity and flag captured at construction. Kind 0 casts the value to a Url for
 * ActivityWebView's SSO link handler, and any other kind casts it to a LightBulletin for the
 * bulletin detail screen. The activity must be the subclass that matches its kind, or the cast
 * throws ClassCastException.
 */
package seltavan.app.common;

import io.reactivex.functions.Consumer;

import seltavan.app.courses.ActivityDetailViewCourseBulletin;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.Url;

public final  class ActivityValueConsumer implements Consumer {
	public final int kind;
	public final BaseActivity activity;
	public final boolean flag;

	public ActivityValueConsumer(BaseActivity activity, boolean flag, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public final void accept(Object o) {
		switch (kind) {
			case 0: {
				boolean flag = this.flag;
				Url url = (Url) o;
				ActivityWebView.openSsoLink((ActivityWebView) activity, flag, url);
				return;
			}
			default: {
				boolean flag = this.flag;
				LightBulletin bulletin = (LightBulletin) o;
				ActivityDetailViewCourseBulletin.onBulletinLoaded((ActivityDetailViewCourseBulletin) activity, flag, bulletin);
				return;
			}
		}
	}
}
