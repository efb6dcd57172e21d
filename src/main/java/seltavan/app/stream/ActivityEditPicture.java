/*
 * Shows a picture decoded from a file path passed in the intent, lets the user rotate it, and
 * returns the result as a JPEG file. onCreate decodes the bitmap into bitmapImage and wires a
 * rotate menu item and a send button. Every rotate tap replaces bitmapImage with a copy turned 90
 * degrees clockwise. Send writes the current bitmap to a randomly named file in the external cache
 * and finishes with RESULT_OK, putting the file's URI and name in the result.
 */
package seltavan.app.stream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.File;
import seltavan.app.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityEditPicture extends BaseActivity {
    /**
     * Public and static, so callers use it as the request code when starting this screen for a
     * result.
     */
    public static int requestCode = 1236;
    @BindView(R.id.cropImageView)
    ImageView imageView;
    @BindView(R.id.navigation)
    BottomNavigationView bottomNavigation;
    @BindView(R.id.image_send)
    ImageView imageSend;
    /**
     * The picture as currently shown; each rotation replaces it, and sendImage writes whatever it
     * holds at that moment.
     */
    private Bitmap bitmapImage;

    public static Bitmap rotateBitmap90(Bitmap bitmap) {
        return rotate(bitmap, 90);
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on; for a 90-degree turn the
     * width and height swap, so a 400x300 picture becomes 300x400.
     */
    private static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void sendImage(View view) {
        Intent intent = new Intent(this.getApplicationContext(), ActivityCreateEditLightBulletin.class);
        Bundle bundle = new Bundle();
        // The 16-character random suffix gives each send its own file name, so earlier crops in
        // the same directory are not overwritten.
        File file = new File(getExternalCacheDir() + java.io.File.separator +
                Constants.SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY +
                "cropped_image_" + Utility.getRandomString(16) + ".jpg");
        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Compresses at JPEG quality 90 into memory first; the bytes are then written to the
            // file in one call.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            byte[] data = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }

            // The caller reads the result under these two keys: the file as a URI string and its
            // bare name.
            bundle.putString("key_rotated_file_path", file.toUri().toString());
            bundle.putString("key_rotated_file_name", file.getFileName());

            intent.putExtras(bundle);

            // The result is set and the screen closed only after the write succeeds; on an
            // IOException the trace is printed and the activity stays open.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        Bundle bundle = getIntent().getExtras();
        // The extra named key_original_file_name is read as a full file path and passed straight
        // to decodeFile.
        String imagePath = bundle.getString("key_original_file_name");
        this.bitmapImage = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmapImage);
        BottomNavigationItemView item = bottomNavigation.findViewById(R.id.menu_rotate);
        item.setContentDescription(getResources().getString(R.string.edit_picture_rotate));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotations accumulate, because each tap turns the already rotated bitmap; four
                // taps bring it back to the starting orientation.
                bitmapImage = rotateBitmap90(bitmapImage);
                imageView.setImageBitmap(bitmapImage);
            }
        });
        imageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendImage(view);
            }
        });
        setupToolBar();
    }

    private void setupToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip the action bar setup entirely.
        if (toolbar == null)
            return;

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A clear (X) icon replaces the default up arrow; onSupportNavigateUp treats tapping it as
        // Back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
