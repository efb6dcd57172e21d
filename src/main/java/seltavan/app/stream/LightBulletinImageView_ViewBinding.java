/*
 * Binds the eight child views of the bulletin image card into its fields and clears them on
 * unbind. The outer container and the placeholder container are bound as plain View with no type
 * check. The others go through castView, which throws with the field name in the message when the
 * view has a different type. A missing id throws as well, so the card's layout must contain all
 * eight ids.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import seltavan.app.R;

public class LightBulletinImageView_ViewBinding implements Unbinder {
    private LightBulletinImageView target;

    /**
     * Uses the card itself as the root to search, for a card that has inflated its own layout.
     */
    public LightBulletinImageView_ViewBinding(LightBulletinImageView view) {
        this(view, view);
    }

    public LightBulletinImageView_ViewBinding(LightBulletinImageView target, View view) {
        this.target = target;

        // Only the view's presence is checked here, since the field is declared as plain View.
        target.imageContainer = Utils.findRequiredView(view, R.id.light_bulletin_image_container, "field 'imageContainer'");
        // The lookup and the cast are separate calls, so an error message can report either a
        // missing id or a wrong type.
        target.lightBulletinImageLayout = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_layout, "field 'lightBulletinImageLayout'"), R.id.light_bulletin_image_layout, "field 'lightBulletinImageLayout'", LinearLayout.class);
        target.imageView = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_view, "field 'imageView'"), R.id.light_bulletin_image_view, "field 'imageView'", ImageView.class);
        target.loadingSpinnerView = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_loading_spinner, "field 'loadingSpinnerView'"), R.id.light_bulletin_image_loading_spinner, "field 'loadingSpinnerView'", ProgressBar.class);
        target.imagePlaceholderContainerView = Utils.findRequiredView(view, R.id.light_bulletin_image_placeholder_container, "field 'imagePlaceholderContainerView'");
        target.imagePlaceholderTitleView = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_placeholder_title, "field 'imagePlaceholderTitleView'"), R.id.light_bulletin_image_placeholder_title, "field 'imagePlaceholderTitleView'", TextView.class);
        target.imagePlaceholderSubtextView = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_placeholder_subtext, "field 'imagePlaceholderSubtextView'"), R.id.light_bulletin_image_placeholder_subtext, "field 'imagePlaceholderSubtextView'", TextView.class);
        target.imagePlaceholderIcon = Utils.castView(Utils.findRequiredView(view, R.id.light_bulletin_image_placeholder_icon, "field 'imagePlaceholderIcon'"), R.id.light_bulletin_image_placeholder_icon, "field 'imagePlaceholderIcon'", ImageView.class);
    }

    /**
     * A second call throws, because target is nulled before the fields are cleared.
     */
    public void unbind() {
        LightBulletinImageView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // After this every bound field on the card is null, so any later use of those fields
        // fails.
        this.target = null;

        target.imageContainer = null;
        target.lightBulletinImageLayout = null;
        target.imageView = null;
        target.loadingSpinnerView = null;
        target.imagePlaceholderContainerView = null;
        target.imagePlaceholderTitleView = null;
        target.imagePlaceholderSubtextView = null;
        target.imagePlaceholderIcon = null;
    }
}
