package seltavan.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import seltavan.app.R;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode images at a reduced size or scale and crop bitmaps already in memory.
 * Decoding helpers return null instead of throwing.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Calculates sample size for the image to be down sampled
     *
     * @param imageWidth  width of the input bitmap image
     * @param imageHeight height of the input bitmap image
     * @param reqWidth    width of the requested scaled bitmap image
     * @param reqHeight   height of the requested scaled bitmap image
     * @return the sample size
     */
    private static int calculateSampleSize(int imageWidth, int imageHeight, int reqWidth,
                                           int reqHeight) {
        int inSampleSize = 1;

        // No downsampling when the image already fits both requested dimensions. Otherwise, for
        // 4000x3000 requested at 1000x1000, the ratios are 4 and 3 and the smaller, 3, is used.
        // The decoder may lower a non-power-of-two value to the power of two below it.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Downsample the image according to the sample size provided
     *
     * @param context    the context
     * @param uri        the uri of the image
     * @param sampleSize the sample size by which the image must be scaled down
     * @return the down sampled image as a bitmap
     * @throws IOException
     */
    private static Bitmap downSampleBitmap(Context context, Uri uri, int sampleSize) throws
            IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full pixel decode this time, unlike the bounds-only pass in getBitmapDimensions.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap scaledBitmap = null;
        InputStream is;

        is = context.getContentResolver().openInputStream(uri);
        // decodeStream returns null when the data cannot be decoded, and that null is passed
        // through to the caller.
        scaledBitmap = BitmapFactory.decodeStream(is, null, options);
        // openInputStream can return null, so close is guarded.
        if (is != null) {
            is.close();
        }

        return scaledBitmap;
    }

    /**
     * Get the dimensions of the bitmap
     *
     * @param context the context
     * @param uri     the uri of the image
     * @return returns the BitmapFactory.Options object containing the dimensions of the image
     * @throws IOException
     */
    private static BitmapFactory.Options getBitmapDimensions(Context context, Uri uri) throws
            IOException {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixel memory is allocated. If the bounds
        // cannot be read they stay at -1, so calculateSampleSize keeps a sample size of 1.
        bmpFactoryOptions.inJustDecodeBounds = true;
        InputStream is;

        is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
        if (is != null) {
            is.close();
        }
        return bmpFactoryOptions;
    }

    public static DisplayImageOptions getDefaultDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Same caching as the default options, but images are rotated according to their EXIF
     * orientation.
     */
    public static DisplayImageOptions getDefaultDisplayOptionsWithExif() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * The view keeps its previous image while loading. The message placeholder drawable appears
     * both on failure and for an empty uri.
     */
    public static DisplayImageOptions getDefaultMessageDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.add_personal_message_photo)
                .showImageForEmptyUri(R.drawable.add_personal_message_photo)
                .build();
    }

    /**
     * Get the downsampled bitmap, it is good practise to do the following when loading large
     * bitmaps
     * 1. get dimensions of the bitmap
     * 2. calculate sample size to down sample the image
     * 3. down sample the image
     *
     * @param context   the context
     * @param uri       the uri of the image
     * @param reqWidth  the requested width of the scaled image
     * @param reqHeight the requested height of the scaled image
     * @return the downsampled bitmap
     */
    public static Bitmap getDownSampledBitmap(Context context, Uri uri, int reqWidth, int
            reqHeight) {
        Bitmap downsampled = null;
        try {
            // The uri is opened twice, once for bounds and once for pixels, because each pass
            // reads its stream to the end. The uri must therefore be readable more than once.
            BitmapFactory.Options bmpFactoryOptions = getBitmapDimensions(context, uri);

            final int inSampleSize = calculateSampleSize(bmpFactoryOptions.outWidth,
                    bmpFactoryOptions.outHeight, reqWidth, reqHeight);

            downsampled = downSampleBitmap(context, uri, inSampleSize);
        } catch (Exception e) {
            Log.appStackTrace(e);
        }

        return downsampled;
    }

    public static Bitmap getResizedBitmapFromFile(int REQUIRED_WIDTH, int REQUIRED_HEIGHT,
                                                  String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        // Unlike calculateSampleSize, this takes the larger truncated ratio. For 3000x2000 at
        // 1000x1000 the ratios are 3 and 2, so 3 is used. In the else branch at least one ratio is
        // 1 or more.
        if (REQUIRED_WIDTH > width && REQUIRED_HEIGHT > height) {
            inSampleSize = 1;
        } else {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = height / REQUIRED_HEIGHT;
            final int widthRatio = width / REQUIRED_WIDTH;
            // Choose the largest ratio as inSampleSize value, so both dimensions
            // end up at most around the requested height and width.
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Bitmaps shorter than 160 dp come back as the same instance. Taller ones are scaled to
     * exactly that height with the aspect ratio kept. If the conversion gives 320 px, a 1200x800
     * bitmap becomes 480x320. Filtering is off.
     */
    public static Bitmap scaleBitmapInstantMessageSize(Context context, Bitmap bitmap) {
        float imageAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float instantMessageHeight =
                Utility.convertDpToPixel(160.0F, context);
        if (bitmap.getHeight() < instantMessageHeight) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (imageAspectRatio * (float)
                instantMessageHeight), (int) instantMessageHeight, false);
    }

    /**
     * Scales and center-crops the bitmap to the specified sized
     *
     * @param source   Source bitmap
     * @param newWidth requested new width
     * @param newHeight requested new height
     * @return Scaled-and-center-cropped bitmap
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // The larger factor makes the scaled image cover the whole target. For 400x200 into
        // 100x100 the scale is 0.5, giving 200x100 with left at -50, so 50 px on each side are
        // clipped.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source bitmap into targetRect.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
}
