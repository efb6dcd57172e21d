/*
 * Runs the profile picture change from source choice to upload. A dialog offers the camera or the
 * gallery, each behind a permission check. The result is downsampled and rotated by its EXIF tag
 * on a worker thread into a cached JPEG. uCrop then makes a square crop, the crop is uploaded, and
 * a local broadcast announces the new picture. Each step ends by starting another activity and
 * resumes in onActivityResult, which the host activity must forward. The single shared instance
 * carries the camera Uri, the EXIF source path, the processed file and the crop target between
 * these calls.
 */
package seltavan.app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import seltavan.app.R;
import seltavan.app.model.PersonManager;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.UserService;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;
import seltavan.app.utility.Utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfilePictureChanger {
    //Data

    private static ProfilePictureChanger ourInstance;

    //Change photo constants
    public static final int PROFILE_PICTURE_MAX_DIMENSION = 2048;
    /**
     * Request codes let onActivityResult tell a camera capture, a gallery pick and the crop result
     * (69) apart, so they must stay distinct.
     */
    private static final int CAMERA_PICTURE_RESULT = 34251;
    private static final int DOCUMENT_PICTURE_RESULT = 23512;
    /**
     * Extra key under which the broadcast carries the uploaded crop file's Uri as a string.
     */
    public static final String KEY_URI_OF_BITMAP = "key_bitmap_uri";

    //Dynamic
    private Uri cameraUri;
    /**
     * Set when the camera is launched, or to the picked file's path for a gallery pick; rotate()
     * reads EXIF data from this path.
     */
    private String cameraFilePath;
    /**
     * Downsampled, rotated JPEG handed to the cropper; clear() deletes it.
     */
    private File processedBitmap;
    /**
     * Target file the cropper writes to; it is uploaded when request 69 returns, and clear() does
     * not reset it.
     */
    private File croppedImageResult;

    /**
     * Set true just before the camera or gallery is launched; this class resets it to false only
     * on a cancel or a crop error.
     */
    public boolean isGettingNewProfilePicture;


    /**
     * Lazily creates the one instance; permission and dialog callbacks reach the same flow state
     * through it.
     */
    public static ProfilePictureChanger getInstance(){
        if(ourInstance == null){
            ourInstance = new ProfilePictureChanger();
        }
        return ourInstance;
    }


    /**
     * Deletes the processed temp file when one exists and only logs if deletion fails, then
     * forgets it and the camera Uri; the camera file and the crop file are left on disk.
     */
    public void clear(){
        if(processedBitmap != null && processedBitmap.exists()){
            if(!processedBitmap.delete()){
                Log.appError("Unable to delete processed bitmap : " + processedBitmap.getPath());
            }
        }
        processedBitmap = null;
        cameraUri = null;
    }


    //Flow for changing the profile picture
    public void openPictureDialogChooser(final Activity activity){

        // Drops leftovers from an abandoned earlier attempt before a new one starts.
        clear();

        // A missing profile counts the same as lacking personal-settings access.
        if(PersonManager.getPersonProfile() == null || !PersonManager.getPersonProfile().isCanAccessPersonalSettings()){
            Toast.makeText(activity, activity.getString(R.string.you_dont_have_permission), Toast.LENGTH_LONG).show();
        } else {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.choose_picture_source));
            // which is the item index from setItems below: 0 camera, 1 gallery.
            DialogInterface.OnClickListener onSourceChosen = (dialog, which) -> {
                if(which == 0){
                    //Camera
                    getInstance().openCamera(activity);
                } else if(which == 1){
                    //Gallery
                    getInstance().openExistingPictures(activity);
                }
            };
            dialogBuilder.setItems(new CharSequence[]{
                activity.getString(R.string.camera),
                activity.getString(R.string.gallery)
            }, onSourceChosen);
            dialogBuilder.show();
        }

    }

    private void openCamera(final Activity activity){
        // The list is copied because Arrays.asList is fixed-size, so add() on it would throw
        // UnsupportedOperationException.
        List<PermissionsController.Permission> permissionList = new ArrayList<>(Arrays.asList(PermissionsController.getStoragePermissionsSet()));
        permissionList.add(PermissionsController.Permission.CAMERA);

        PermissionsController.getInstance().checkAndRequestPermissions(activity, permissionList.toArray(new PermissionsController.Permission[]{}), new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onGranted() {
                //Camera source
                File cameraFile = createCameraFile(activity);
                // createCameraFile has already shown the failure toast when it returns null, so
                // nothing else is done here.
                if(cameraFile != null){
                    // The path is kept for rotate()'s EXIF read; FileProvider.getUriForFile needs
                    // an authority that matches the declared provider, here the package name.
                    cameraFilePath = cameraFile.getAbsolutePath();
                    cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName(), cameraFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image into cameraUri, which is
                    // why the camera result later ignores the returned intent's data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    ProfilePictureChanger.getInstance().isGettingNewProfilePicture = true;
                    activity.startActivityForResult(intent, CAMERA_PICTURE_RESULT);
                }
            }

            @Override
            public void onDeclined() {
                Toast.makeText(activity, activity.getString(R.string.change_picture_requires_permission), Toast.LENGTH_LONG).show();
            }
        });



    }

    private void openExistingPictures(final Activity activity){
        //External
        PermissionsController.getInstance().checkAndRequestPermissions(activity, PermissionsController.getStoragePermissionsSet(), new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onGranted() {
                // ACTION_PICK on external images returns the chosen item's content Uri in the
                // result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ProfilePictureChanger.getInstance().isGettingNewProfilePicture = true;
                activity.startActivityForResult(intent, DOCUMENT_PICTURE_RESULT);
            }

            @Override
            public void onDeclined() {
                Toast.makeText(activity, activity.getString(R.string.change_picture_requires_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decoding, rotating and compressing run off the main thread, and the callback is invoked on
     * that worker thread, not the UI thread.
     */
    private void processBitmapAndGetFile(File rawFileSource, Activity activity, boolean isCameraSource, Action<File> callback){
        new Thread(() -> invokeProcessBitmap(this, activity, callback, isCameraSource, rawFileSource)).start();
    }

    /**
     * Invokes the callback exactly once: with null if the file can't be created or processing
     * throws, otherwise with the written JPEG.
     */
    private static void invokeProcessBitmap(ProfilePictureChanger changer, Activity activity, Action<File> callback, boolean isCameraSource, File rawFileSource){

        //Create directory and file.
        File file = new File(activity.getExternalCacheDir() + File.separator + Constants.SELTAVAN_PROFILE_PICTURE_CACHE_DIRECTORY + "processed_image_" + Utility.getRandomString(16) + ".jpg");
        try {
            // A random 16-character name keeps repeated attempts from overwriting each other.
            file.createFileAndDirectory();
        } catch (IOException e){
            Log.appStackTrace(e);
            Log.appError("Failed to create file and directory.");
            callback.invoke(null);
            return;
        }

        // Camera images are decoded through the FileProvider Uri, gallery images through the
        // resolved file's Uri, both capped at 2048 per side.
        try (FileOutputStream outputStream = new FileOutputStream(file.getPath())) {
            //Rotate by exif


            Bitmap bitmap = changer.rotate(BitmapUtils.getDownSampledBitmap(activity, isCameraSource ? changer.cameraUri : rawFileSource.toUri(), PROFILE_PICTURE_MAX_DIMENSION, PROFILE_PICTURE_MAX_DIMENSION));
            // Quality 95 keeps the intermediate near-lossless before the cropper compresses again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            outputStream.close();

        } catch (Exception e){
            Log.appError("Error processing bitmap. Message: " + e.getMessage());
            Log.appStackTrace(e);
            //Handle errors
            callback.invoke(null);
            return;
        }

        callback.invoke(file);

    }

    /**
     * Reads the Orientation tag from cameraFilePath, so that path must point at the same image as
     * the bitmap. A missing or unparsable tag is treated as 0, and any exception while reading
     * returns the bitmap unchanged.
     */
    private Bitmap rotate(Bitmap bitmap) throws IOException {
        try {
            ExifInterface exif = new ExifInterface(cameraFilePath);
            String ueType = exif.getAttribute("Orientation");
            int orientation;
            if (ueType != null) {
                try {
                    orientation = Integer.parseInt(ueType);
                } catch (NumberFormatException e) {
                    orientation = 0;
                }
            } else {
                orientation = 0;
            }
            // EXIF orientation values: 6 = 90 degrees, 3 = 180 degrees, 8 = 270 degrees
            switch (orientation) {
                case 6:
                    return rotateImage(bitmap, 90);
                case 3:
                    return rotateImage(bitmap, 180);
                case 8:
                    return rotateImage(bitmap, 270);
            }

            // Any other orientation value, including 0 for missing, leaves the bitmap as is.
            return bitmap;

        } catch (Exception e){
            return bitmap;
        }
    }

    /**
     * Returns a new bitmap with filtering on; for 90 or 270 degrees the sides swap, e.g. 2048x1536
     * becomes 1536x2048.
     */
    private static Bitmap rotateImage(Bitmap bitmap, float rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Creates the cache directory and an empty target file for the camera; on failure it shows a
     * toast and returns null.
     */
    private File createCameraFile(Activity activity){
        File file = new File(activity.getExternalCacheDir() + File.separator + Constants.SELTAVAN_PROFILE_PICTURE_CACHE_DIRECTORY + Utility.getRandomString(16) + ".jpg");
        file.makeDirectoryWithoutFileNameIncluded();
        Log.appDev("Creating camera temporary file: " + file.getDirectory());

        try {
            // An already existing file counts as success; a false createNewFile is thrown so it
            // shares the catch path.
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("Attempted to make file for camera, unable too within ProfilePictureChanger. ");
            }
        } catch (Exception e){
            Log.appDev("Unable to create new file for photo, " + e.getMessage());
            Log.appStackTrace(e);
            failedToOpenImage(activity);
            return null;
        }

        return file;

    }

    /**
     * Resolves a filesystem File. Gallery content Uris are looked up through the DATA column,
     * while camera Uris and non-content Uris use Uri.getPath(). Returns null for a null Uri, a
     * null cursor, an empty result or a null path.
     */
    private File getFileFromURI(Uri uri, Activity activity, boolean isCamera){
        String filePath = null;
        if (uri != null && "content".equals(uri.getScheme()) && !isCamera) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if(cursor == null){
                Log.appError("Cursor was null when trying to get file from URI.");
                return null;
            }
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }
            // Closed whether or not a row was found; with no row, filePath stays null and null is
            // returned.
            cursor.close();
        } else {
            if(uri == null){
                Log.appError("Source was null while getting file from uri.");
                return null;
            }
            filePath = uri.getPath();
        }

        if(filePath != null){
            return new File(filePath);
        }

        return null;

    }

    /**
     * Creates the crop target file, sets up uCrop and launches it with request code 69. Returns
     * false without launching if the file cannot be created.
     */
    public boolean openImageCropper(File file, AppCompatActivity activity){
        croppedImageResult = new File(activity.getExternalCacheDir() + File.separator +
                Constants.SELTAVAN_PROFILE_PICTURE_CACHE_DIRECTORY + "cropped_image_"
                + Utility.getRandomString(16) + ".jpg");
        try
        {
            croppedImageResult.createFileAndDirectory();
        }
        catch(IOException e)
        {
            Log.appStackTrace(e);
            return false;
        }

        Bundle options = new Bundle();
        // JPEG compression matches the .jpg name of the crop target.
        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.JPEG.name());
        options.putBoolean("com.yalantis.ucrop.ShowCropGrid", false);
        options.putString("com.yalantis.ucrop.UcropToolbarTitleText", activity.getString(R.string.set_profile_picture));
        // The circular dimmed overlay only shades the preview; the saved crop stays square through
        // the 1:1 ratio below.
        options.putBoolean("com.yalantis.ucrop.CircleDimmedLayer", true);
        int color = activity.getColor(R.color.defaultColor);
        options.putInt("com.yalantis.ucrop.ToolbarColor", color);
        options.putInt("com.yalantis.ucrop.StatusBarColor", color);
        options.putInt("com.yalantis.ucrop.CropFrameColor", color);
        options.putInt("com.yalantis.ucrop.UcropColorWidgetActive", color);
        options.putInt("com.yalantis.ucrop.ToolbarColor", color);

        // The square aspect and the 2048 cap go into a bundle added to cropperBuilder's intent, then
        // the styling options are merged on top. For a key present in both, the value from options
        // wins.
        UCrop cropperBuilder = UCrop.of(file.toUri(), croppedImageResult.toUri());
        // Square crop, limited result size, plus the options above
        Bundle cropOptions = new Bundle();
        cropOptions.putFloat("com.yalantis.ucrop.AspectRatioX", 1.0F);
        cropOptions.putFloat("com.yalantis.ucrop.AspectRatioY", 1.0F);
        cropOptions.putInt("com.yalantis.ucrop.MaxSizeX", PROFILE_PICTURE_MAX_DIMENSION);
        cropOptions.putInt("com.yalantis.ucrop.MaxSizeY", PROFILE_PICTURE_MAX_DIMENSION);
        cropOptions.putAll(options);
        Intent cropIntent = cropperBuilder.getIntent(activity);
        cropIntent.setClass(activity, UCropActivity.class);
        // putExtras adds to the extras getIntent already set, such as the source and destination
        // Uris, instead of replacing them.
        cropIntent.putExtras(cropOptions);
        // 69 is the crop request code
        activity.startActivityForResult(cropIntent, 69);

        return true;
    }

    /**
     * Posts to the UI thread because it is also reached from the worker-thread processing
     * callback.
     */
    private void failedToOpenImage(final Activity activity){
        activity.runOnUiThread(() -> showFailedToOpenImage(activity));
    }

    private static void showFailedToOpenImage(Activity activity){
        Toast.makeText(activity, activity.getString(R.string.failed_to_open_profile_picture), Toast.LENGTH_LONG).show();
    }

    /**
     * Host activities must forward their results here. Checks run in this order: cancel, crop
     * error (96), any other non-OK result, then dispatch by request code.
     */
    public void onActivityResult(final AppCompatActivity activity, int requestCode, int resultCode, Intent data){
        Log.appDev("onActivityResult for ProfilePictureChanger, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // A cancel at any step ends the flow without a toast; temp files stay until the next
        // clear().
        if(resultCode == Activity.RESULT_CANCELED){
            ProfilePictureChanger.getInstance().isGettingNewProfilePicture = false;
            Log.appError("onActivityResult for profile picture changer returned RESULT_CANCELED. requestCode: " + requestCode);
            return;
        }

        // 96 is the crop library's error result code
        if(resultCode == 96){
            ProfilePictureChanger.getInstance().isGettingNewProfilePicture = false;
            Throwable cropError = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            if (cropError != null) {
                Log.appError(cropError.getMessage());
            } else {
                Log.appError("There was an error cropping the image, also there was an error getting the error from the image cropping library.");
            }
            failedToOpenImage(activity);
            return;
        }

        if(resultCode != Activity.RESULT_OK){
            Log.appError("onActivityResult for profile picture changer returned RESULT_CANCELED OR Not OK. requestCode: " + requestCode);
            failedToOpenImage(activity);
            return;
        }

        //Get bitmap
        if(requestCode == CAMERA_PICTURE_RESULT || requestCode == DOCUMENT_PICTURE_RESULT){
            // Camera results read the image from cameraUri, since the camera wrote there; gallery
            // results read the picked Uri from data.
            final File photo = requestCode == CAMERA_PICTURE_RESULT ? getFileFromURI(cameraUri, activity, true) : getFileFromURI(data.getData(), activity, false);

            if(photo == null){
                failedToOpenImage(activity);
                return;
            }

            // Must be set before processing starts, because rotate() reads this path on the worker
            // thread.
            if(requestCode == DOCUMENT_PICTURE_RESULT){
                cameraFilePath = photo.getAbsolutePath();
            }

            // On success the file is stored so clear() can delete it later, then the cropper
            // opens; the callback runs on the worker thread.
            processBitmapAndGetFile(photo, activity, requestCode == CAMERA_PICTURE_RESULT, new Action<File>(){
                @Override
                public void invoke(File file){
                    super.invoke(file);

                    if(file != null){
                        processedBitmap = file;
                        openImageCropper(processedBitmap, activity);
                    } else {
                        failedToOpenImage(activity);
                    }

                }
            });

        }

        // Only reached with RESULT_OK, since the earlier checks return on every other result.
        if(requestCode == 69){
            if(croppedImageResult != null){
                uploadCroppedImage(activity, croppedImageResult);
            }
        }

    }

    /**
     * Sends an in-process broadcast with an update flag and the uploaded file's Uri. clear() then
     * deletes only the processed intermediate, so the cropped file behind that Uri survives.
     */
    private void broadcastProfilePictureUpdate(File file, Activity activity){
        //Broadcast for MainUI
        Intent intent = new Intent("seltavan.app.mainui");
        intent.putExtra("key_update_profile_picture", true);
        intent.putExtra(KEY_URI_OF_BITMAP, file.toUri().toString());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        clear();
    }


    /**
     * Shows a toast, then sends the file as a multipart part; any success emission triggers the
     * broadcast without inspecting the response, and any error shows a failure toast.
     */
    private void uploadCroppedImage(Activity activity, File croppedUriFile){
        Toast.makeText(activity, activity.getString(R.string.uploading_picture), Toast.LENGTH_SHORT).show();
        RetrofitSingleton.getAuth().create(UserService.class).sendProfilePicture(CommonService.CommonUtility.prepareFilePart(croppedUriFile))
                .subscribe(
                        response -> broadcastProfilePictureUpdate(croppedUriFile, activity),
                        throwable -> {
                            showUploadFailedToast(activity, throwable);
                        }
                );
    }

    private static void showUploadFailedToast(Activity activity, Throwable e){
        Toast.makeText(activity, activity.getString(R.string.failed_to_upload_picture), Toast.LENGTH_SHORT).show();
    }


}
