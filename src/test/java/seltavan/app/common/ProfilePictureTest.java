/*
 * Checks the profile picture in the main screen's drawer. With camera and media permissions
 * granted, a tap on the picture offers a source, and the harness feeds a 300x200 photo through its
 * take-and-crop step. The test waits until the server stores a .jpg for the user and the drawer
 * shows a bitmap. It then expects that bitmap to be square and blue both at its centre and near a
 * corner. A user without personal settings gets only a toast.
 */
package seltavan.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.R;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.MainScreenTest;
import seltavan.app.testing.AppHarness;

/**
 * Native graphics mode gives bitmaps real pixels, so drawing and getPixel work on the actual
 * colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest extends AppHarness {

    @Test
    public void aCameraPictureIsCroppedSquareUploadedAndShownInTheDrawer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityMainUI main = startSignedIn("anna", "north-2024");
        MainScreenTest.openDrawer(main);
        main.findViewById(R.id.profileImageView).performClick();
        tap(awaitDialog(), "Camera");

        // the camera takes a wide picture: red, with a blue middle
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(50, 0, 250, 200, blue);
        takeAndCropPicture(main, photo);

        waitUntil(() -> server.find("Users", "UserName", "anna").getAsJsonObject("Person").get("ProfileImageUrl").getAsString().endsWith(".jpg"));
        ImageView picture = main.findViewById(R.id.profileImageView);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Point (2, 2) keeps clear of the very edge, and the limits 200 and 60 leave room for
        // colour shifts from scaling and JPEG compression.
        int corner = shown.getPixel(2, 2);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 60);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);
    }

    @Test
    public void withoutPersonalSettingsThePictureCannotBeChanged() {
        ActivityMainUI main = startSignedIn("greta", "north-5");
        MainScreenTest.openDrawer(main);
        main.findViewById(R.id.profileImageView).performClick();
        // the tap is taken again once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You don't have permission to do this.", ShadowToast.getTextOfLatestToast());
    }
}
