/*
 * Acts both as an element-id predicate for ActivityCreateEditLightBulletin and as an IME back
 * listener for ActivityDetailViewStream, sharing one BaseActivity field. The activity is cast to
 * whichever type the called method needs, so each instance must be built with the activity of the
 * role it serves.
 */
package seltavan.app.stream;

import filter.ObjectFilter;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.EditTextBackEvent;

public final class StreamImeBackFilter implements ObjectFilter, EditTextBackEvent.EditTextImeBackListener {
    public final int id;
    public final BaseActivity activity;

    public StreamImeBackFilter(BaseActivity baseActivity, int i) {
        this.id = i;
        this.activity = baseActivity;
    }
    @Override
    public boolean test(Object obj) {
        // Id 0 checks the Long against the original element ids, and any other id against the
        // checked ones.
        switch (this.id) {
            case 0:
                return ActivityCreateEditLightBulletin.isNotOriginalElementId((ActivityCreateEditLightBulletin) this.activity, (Long) obj);
            default:
                return ActivityCreateEditLightBulletin.isNotCheckedElementId((ActivityCreateEditLightBulletin) this.activity, (Long) obj);
        }
    }

    @Override
    public void onImeBack(EditTextBackEvent editTextBackEvent, String str) {
        ActivityDetailViewStream.onPostCommentImeBack((ActivityDetailViewStream) this.activity, editTextBackEvent, str);
    }
}
