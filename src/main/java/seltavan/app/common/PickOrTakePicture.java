/*
 * Runs the profile picture flow as one shared instance: the user picks camera or gallery, the
 * picture is downsampled to a JPEG and it can be cropped. openPictureDialogChooser first clears
 * earlier state and checks that the profile allows personal settings. It then offers the two
 * sources, each behind a permission request, and starts an activity for a result. The host
 * activity passes that result to onActivityResult, which returns the chosen Uri. The camera path
 * depends on cameraUri, set before the camera starts and read again in onActivityResult and
 * processBitmapToFile. That field must not be cleared until processing ends.
 * processBitmapAndGetFile and openImageCropper then write new files under the external cache
 * directory.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import seltavan.app.R;
import seltavan.app.model.PersonManager;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;
import seltavan.app.utility.Utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PickOrTakePicture {
    /**
     * Created lazily and never replaced, so the fields below are shared by every caller of
     * getInstance.
     */
    private static PickOrTakePicture ourInstance;
    public final static int CAMERA_PICTURE_RESULT = 34251;
    public final static int DOCUMENT_PICTURE_RESULT = 23512;
    /**
     * Remembers the last downsampled output so clear() can delete it from the cache.
     */
    private File processedBitmap;
    private File croppedImageResult;
    /**
     * Holds the Uri the camera writes into. Both onActivityResult and camera-mode processing read
     * it instead of any data in the result.
     */
    private Uri cameraUri;
    public static final String KEY_URI_OF_BITMAP = "key_bitmap_uri";
    public static final int PROFILE_PICTURE_MAX_DIMENSION = 2048;
    /**
     * Set to true just before launching camera or gallery. onActivityResult sets it back to false
     * on a cancel or a crop error.
     */
    public boolean isGettingNewProfilePicture;

    public static PickOrTakePicture getInstance() {
        if(ourInstance == null){
            ourInstance = new PickOrTakePicture();
        }
        return ourInstance;
    }

    private java.io.File createCameraFile(Activity activity){
        java.io.File photo = null;
        // A random 16-character prefix, e.g. a name in the form prefix+digits+".jpg", since
        // createTempFile inserts its own unique characters between prefix and suffix.
        String imageFileName = Utility.getRandomString(16);
        java.io.File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        Exception exception = null;
        try {
            photo = java.io.File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (Exception e) {
            exception = e;
        }

        // On failure the user sees the error toast and null is returned, so onGranted does not
        // launch the camera.
        if(exception != null){
            Log.appDev("Unable to create new fileName for photo, " + exception.getMessage());
            Log.appStackTrace(exception);
            failedToOpenImage(activity);
            return null;
        }

        return photo;
    }

    public void clear(){
        // Only the processed file is deleted. croppedImageResult and the camera photo are left on
        // disk.
        if (processedBitmap != null && processedBitmap.exists()) {
            if (!processedBitmap.delete()) {
                Log.appError("Unable to delete processed bitmap : " + processedBitmap.getPath());
            }
        }
        processedBitmap = null;
        cameraUri = null;
    }

    /**
     * Gets the absolute file path of a Uri
     * <p>
     * In some cases, the inputUri gotten from a image picker intent is a file content URI.
     * This function first tries to get the absolute path using a MediaCursor,
     * and returns a file for the absolute path if passed. Otherwise, it will assume that the source
     * is a file URI and just use the path. Will return null if {@param source} is null.
     * </p>
     *
     * @param source The source Uri to get the file path from.
     * @param activity A Context object so that the media assets can be retrieved.
     * @param skipGettingRealPath Whether converting the inputUri to the real file path should be skipped,
     *                                if true, the function will return a file object representing the Uri's path.
     * @return The File that the uri is referencing.
     */
    public static File getFileFromURI(Uri source,  Activity activity, boolean skipGettingRealPath) {
        String absoluteFilePath;
        if(source == null) {
            Log.appError("Source was null while getting file from uri.");
            return null;
        }

        if("content".equals(source.getScheme()) && !skipGettingRealPath) {
            Cursor cursor = activity.getContentResolver().query(source, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // An empty cursor gives a null path, so the method returns null. The cursor is
                // closed in either case before the path is used.
                absoluteFilePath = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
            }
            else {
                Log.appError("Cursor was null when trying to get file from URI.");
                return null;
            }
        }else{
            absoluteFilePath = source.getPath();
        }

        if(absoluteFilePath != null)
            return new File(absoluteFilePath);
        return null;
    }

    public File getCroppedImageResult(){
        return croppedImageResult;
    }

    public void failedToOpenImage(Activity activity){
        // Posting to the UI thread lets this be called from the background processing thread.
        activity.runOnUiThread(() -> showFailedToOpenImageToast(activity));
    }

    private static void showFailedToOpenImageToast(Activity activity){
        Toast toast = Toast.makeText(activity, activity.getString(R.string.error_opening_picture), Toast.LENGTH_LONG);
        toast.show();
    }

    public Uri onActivityResult(Activity activity, final int requestCode, final int resultCode, Intent data)
    {
        Log.appDev("onActivityResult for ProfilePictureChanger, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Checked first so that a cancel is only logged, with no error toast.
        if (resultCode == Activity.RESULT_CANCELED) {
            getInstance().isGettingNewProfilePicture = false;
            Log.appError("onActivityResult for profile picture changer returned RESULT_CANCELED. requestCode: " + requestCode);
            return null;
        }

        // Result code reported by the image cropper on failure
        if(resultCode == 96) {
            getInstance().isGettingNewProfilePicture = false;
            // Reads the error from the result Intent, so data must be non-null here.
            final Throwable cropError = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            if (cropError != null) {
                Log.appError(cropError.getMessage());
            }else{
                Log.appError("There was an error cropping the image, also there was an error getting the error from the image cropping library.");
            }
            failedToOpenImage(activity);
            return null;
        }

        // Any other non-OK code shows the error toast and returns null.
        if (resultCode != Activity.RESULT_OK) {
            Log.appError("onActivityResult for profile picture changer returned RESULT_CANCELED OR Not OK. requestCode: " + requestCode);
            failedToOpenImage(activity);
            return null;
        }

        if (requestCode == CAMERA_PICTURE_RESULT || requestCode == DOCUMENT_PICTURE_RESULT) {
            // The capture intent was given EXTRA_OUTPUT, so the photo is already at cameraUri and
            // data need not carry it. The gallery picker returns its choice in data.getData().
            if (requestCode == CAMERA_PICTURE_RESULT) {
                return cameraUri;
            }else{
                return data.getData();
            }
        }
        return null;
    }

    public boolean openImageCropper(File sourceImage, AppCompatActivity activity){
        // Each crop gets a fresh randomly named file, so an earlier result is not overwritten. If
        // it cannot be created, false is returned before anything is launched.
        croppedImageResult = new File(activity.getExternalCacheDir() + File.separator + Constants.SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY + "cropped_image_" + Utility.getRandomString(16) + ".jpg");
        try {
            croppedImageResult.createFileAndDirectory();
        } catch (IOException e) {
            Log.appStackTrace(e);
            return false;
        }

        // These UCrop option keys are given as string literals, and the cropper's colours all use
        // the same dark blue resource.
        Bundle options = new Bundle();
        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        options.putBoolean("com.yalantis.ucrop.ShowCropGrid", false);
        options.putString("com.yalantis.ucrop.UcropToolbarTitleText", activity.getString(R.string.Profilbilde_AppbarTitle));
        options.putBoolean("com.yalantis.ucrop.CircleDimmedLayer", false);
        options.putInt("com.yalantis.ucrop.ToolbarColor", activity.getColor(R.color.profile_background_gradient_dark_blue));
        options.putInt("com.yalantis.ucrop.StatusBarColor", activity.getColor(R.color.profile_background_gradient_dark_blue));
        options.putInt("com.yalantis.ucrop.CropFrameColor",  activity.getColor(R.color.profile_background_gradient_dark_blue));
        options.putInt("com.yalantis.ucrop.UcropColorWidgetActive",  activity.getColor(R.color.profile_background_gradient_dark_blue));
        options.putInt("com.yalantis.ucrop.ToolbarColor", activity.getColor(R.color.profile_background_gradient_dark_blue));
        options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", true);

        UCrop cropRequest = UCrop.of(sourceImage.toUri(), croppedImageResult.toUri());
        Bundle cropOptions = new Bundle();
        cropOptions.putFloat("com.yalantis.ucrop.AspectRatioX", 0f);
        cropOptions.putFloat("com.yalantis.ucrop.AspectRatioY", 0f);
        // The aspect ratio entries are added first and the shared options are merged after them.
        // On a shared key the value from options would win.
        cropOptions.putAll(options);
        Intent cropIntent = cropRequest.getIntent(activity);
        cropIntent.setClass(activity, UCropActivity.class);
        cropIntent.putExtras(cropOptions);
        // The cropped image is written to croppedImageResult, which getCroppedImageResult exposes
        // once the crop activity returns.
        activity.startActivityForResult(cropIntent, 69);
        return true;
    }

    private static void handlePictureDialogChoice(Activity activity, DialogInterface dialogInterface, int which) {
        // The indices follow the order of the types array in openPictureDialogChooser: 0 is the
        // camera and 1 the gallery. Any other index does nothing.
        if(which == 0) {
            getInstance().openCamera(activity);
        }else if(which == 1) {
            getInstance().openExistingPictures(activity);
        }
    }

    private static class PictureChooserClickListener implements DialogInterface.OnClickListener {
        private Activity activity;
        PictureChooserClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            handlePictureDialogChoice(activity, dialog, which);
        }
    }

    public void openPictureDialogChooser(final Activity activity){
        clear();
        // Without a loaded profile that can open personal settings, only a toast is shown and no
        // dialog opens.
        if(PersonManager.getPersonProfile() == null || !PersonManager.getPersonProfile().isCanAccessPersonalSettings()){
            Toast.makeText(activity, activity.getString(R.string.li_toast_authorization_fetch_profile_picture), Toast.LENGTH_LONG).show();
        }else {

            CharSequence types[] = new CharSequence[]{
                    activity.getString(R.string.dialog_add_profile_image_camera),
                    activity.getString(R.string.dialog_add_profile_image_gallery)};

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            String title = activity.getString(R.string.li_dialog_change_profile_picture_choose_source);
            dialogBuilder.setTitle(title);
            PickOrTakePicture.PictureChooserClickListener clickListener = new PickOrTakePicture.PictureChooserClickListener(activity);
            // The listener holds the activity so the chosen source can start its permission
            // request and activity from it.
            dialogBuilder.setItems(types, clickListener);
            dialogBuilder.show();
        }
    }

    private static class ProcessBitmapRunnable implements Runnable{
        Action<File> action;
        PickOrTakePicture pickOrTakePicture;
        Activity activity;
        File source;
        boolean isCameraFile;

        ProcessBitmapRunnable(PickOrTakePicture pickOrTakePicture, Activity activity, Action<File> action, boolean isCameraFile, File source){
            this.pickOrTakePicture = pickOrTakePicture;
            this.activity = activity;
            this.action = action;
            this.isCameraFile = isCameraFile;
            this.source = source;
        }
        @Override
        public void run() {
            pickOrTakePicture.processBitmapToFile(activity, action, isCameraFile, source);
        }
    }

    /**
     * Writes to a new randomly named JPEG in the cache. The callback gets the file on success or
     * null on any failure.
     */
    private void processBitmapToFile(Activity activity, Action<File> action, boolean isCameraFile, File source){
        File result = new File(activity.getExternalCacheDir() + File.separator + Constants.SELTAVAN_BULLETIN_PICTURE_CACHE_DIRECTORY + "processed_image_" + Utility.getRandomString(16) + ".jpg");
        try {
            result.createFileAndDirectory();
        } catch (IOException e) {
            Log.appStackTrace(e);
            Log.appError("Failed to create file and directory.");
            action.invoke(null);
            return;
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(result.getPath())) {

            // In camera mode the source argument is ignored and cameraUri is decoded instead. Both
            // sides are capped at PROFILE_PICTURE_MAX_DIMENSION, 2048.
            Bitmap downSampledProfileImage = BitmapUtils.getDownSampledBitmap(activity, isCameraFile ? cameraUri : source.toUri(), PROFILE_PICTURE_MAX_DIMENSION, PROFILE_PICTURE_MAX_DIMENSION);

            // Quality 95 of 100 trades a little size for little visible loss.
            downSampledProfileImage.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            fileOutputStream.close();

        } catch (Exception e) {
            Log.appError("Error processing bitmap. Message: " + e.getMessage());
            Log.appStackTrace(e);
            action.invoke(null);
            return;
        }
        // Recorded only on success, so clear() deletes just a finished output.
        processedBitmap = result;
        action.invoke(result);
    }

    /**
     * The callback runs on the new thread, not the caller's, so any UI work in it must be posted
     * to the main thread.
     */
    public void processBitmapAndGetFile(File sourceFile, final Activity activity, final boolean isCameraFile, final Action<File> action){
        ProcessBitmapRunnable processBitmapRunnable = new ProcessBitmapRunnable(this, activity, action, isCameraFile, sourceFile);
        // Each call gets its own thread, so the decoding never runs on the caller's thread.
        new Thread(processBitmapRunnable).start();
    }

    private void openCamera(final Activity activity) {
        // The camera needs storage access too, because its output file is created in the public
        // Pictures directory.
        ArrayList<PermissionsController.Permission> permissions =  new ArrayList<>(Arrays.asList(PermissionsController.getStoragePermissionsSet()));
        permissions.add(PermissionsController.Permission.CAMERA);

        PermissionsController.getInstance().checkAndRequestPermissions(activity, permissions.toArray(new PermissionsController.Permission[0]), new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onDeclined() {
                Toast.makeText(activity, activity.getString(R.string.permission_storage_toast), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted() {
                java.io.File photo = createCameraFile(activity);

                if(photo != null){
                    // FileProvider is looked up with the package name as its authority, so the
                    // manifest provider must be declared under that name.
                    cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName(), photo);
                    // If a file-scheme Uri comes back, it is rebuilt from its path and looked up
                    // once more. On an exception the first Uri is kept.
                    if("file".equals(cameraUri.getScheme())){
                        File photoFile = new File(cameraUri.getPath());
                        try {
                            cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to this Uri. onActivityResult later returns cameraUri, not
                    // the result data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    getInstance().isGettingNewProfilePicture = true;
                    activity.startActivityForResult(takePictureIntent, CAMERA_PICTURE_RESULT);
                }
            }
        });
    }

    private void openExistingPictures(final Activity activity){
        PermissionsController.getInstance().checkAndRequestPermissions(activity, PermissionsController.getStoragePermissionsSet(), new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onDeclined() {
                Toast.makeText(activity, activity.getString(R.string.permission_storage_toast), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted() {
                Intent picturePickerIntent = new Intent(Intent.ACTION_PICK);
                // Limits the picker to images of any subtype. The chosen item comes back as
                // data.getData() in onActivityResult.
                picturePickerIntent.setType("image/*");
                getInstance().isGettingNewProfilePicture = true;
                activity.startActivityForResult(picturePickerIntent, DOCUMENT_PICTURE_RESULT);
            }
        });
    }
}
