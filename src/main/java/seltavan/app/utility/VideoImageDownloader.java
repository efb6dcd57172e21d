/*
 * An image-loader downloader that turns videos into thumbnails. For video loads it reads a frame
 * with MediaMetadataRetriever, compresses it to JPEG at quality 90, and returns those bytes as the
 * stream. The loader then decodes that stream like any downloaded image.
 */
package seltavan.app.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import seltavan.app.common.ActivityDisplayMedia;

/**
 * The image loader's downloader. A load whose extra is TypeOfMedia.VIDEO gets a frame of the
 * video at that URL as its image; every other load is downloaded as usual.
 */
public class VideoImageDownloader extends BaseImageDownloader {

  public VideoImageDownloader(Context context) {
    super(context);
  }

  @Override
  public InputStream getStream(String imageUri, Object extra) throws IOException {
    // The extra is compared by identity with the enum constant, so only loads whose extra is
    // exactly TypeOfMedia.VIDEO take the video path.
    if (extra != ActivityDisplayMedia.TypeOfMedia.VIDEO) {
      return super.getStream(imageUri, extra);
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // Any URI beginning with http (https included) is read over the network with no extra
      // headers. Any other string is parsed as a Uri and opened through the context.
      if (imageUri.startsWith("http")) {
        retriever.setDataSource(imageUri, new HashMap<String, String>());
      } else {
        retriever.setDataSource(context, android.net.Uri.parse(imageUri));
      }
      // With no time given, the retriever chooses the frame. A null frame becomes an IOException,
      // so the loader reports a failed load.
      Bitmap frame = retriever.getFrameAtTime();
      if (frame == null) {
        throw new IOException("No frame in video: " + imageUri);
      }
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      frame.compress(Bitmap.CompressFormat.JPEG, 90, output);
      return new ByteArrayInputStream(output.toByteArray());
    } catch (RuntimeException e) {
      throw new IOException("Unable to read video: " + imageUri, e);
    } finally {
      // The retriever is released on every path. A failure while releasing is only logged, so it
      // cannot replace the returned stream or the exception already thrown.
      try {
        retriever.release();
      } catch (Exception e) {
        Log.appStackTrace(e);
      }
    }
  }
}
