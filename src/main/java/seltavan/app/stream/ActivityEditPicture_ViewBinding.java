/*
 * Connects ActivityEditPicture's image view, bottom navigation and send button to its fields from
 * the window's decor view, and nulls them again on unbind, which throws if it is called a second
 * time.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import seltavan.app.R;

public class ActivityEditPicture_ViewBinding implements Unbinder {
  private ActivityEditPicture target;

  public ActivityEditPicture_ViewBinding(ActivityEditPicture target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityEditPicture_ViewBinding(ActivityEditPicture target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'imageView'", ImageView.class);
    target.bottomNavigation = Utils.castView(Utils.findRequiredView(source, R.id.navigation, "field 'bottomNavigation'"), R.id.navigation, "field 'bottomNavigation'", BottomNavigationView.class);
    target.imageSend = Utils.castView(Utils.findRequiredView(source, R.id.image_send, "field 'imageSend'"), R.id.image_send, "field 'imageSend'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActivityEditPicture target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.bottomNavigation = null;
    target.imageSend = null;
  }
}
