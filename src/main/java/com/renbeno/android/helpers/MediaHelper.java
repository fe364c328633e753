/*
 * Prepares local media for preview. Images are decoded scaled to fit given bounds, videos get a
 * thumbnail, MIME types come from the file extension, content URIs are resolved to file paths, and
 * MediaStore is queried for the latest captured image or for a video taken since a given time.
 * getPreviewFromPath ties these together: it picks the MIME type and then either a video thumbnail
 * or getBitmap sized to the screen dimensions held by ApplicationModel.
 */
package com.renbeno.android.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renbeno.android.McdApp;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaHelper {

    /**
     * Decodes in three passes: bounds only, then a subsampled decode, then an exact rescale, so
     * the full-size image is never held in memory. boundX or boundY of 0 throws
     * ArithmeticException, which the IOException catch does not handle.
     */
    public static Bitmap getBitmap(String pathName, int boundX, int boundY) {

        Bitmap croppedBitmap = null;

        try {

            InputStream in = new FileInputStream(pathName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // The first stream has been consumed by the bounds decode, so the file is reopened for
            // the real decode.
            in.close();

            // Save the original image dimensions (rectangular) of the selected
            // media
            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;

            InputStream in2 = new FileInputStream(pathName);
            BitmapFactory.Options options2 = new BitmapFactory.Options();

            // Scale down the image keeping its original aspect ratio before
            // resizing (saves heap)
            int scale = Math.max(imgWidth / boundX, imgHeight / boundY);
            options2.inSampleSize = scale;

            // Now decode with the correct scaled
            Bitmap scaledDownBitmap = BitmapFactory
                    .decodeStream(in2, null, options2);
            in2.close();

            // Scale the image to a smaller non-integer increment, while
            // preserving aspect ratio
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, scaledDownBitmap.getWidth(),
                    scaledDownBitmap.getHeight()), new RectF(0, 0,
                    boundX, boundY), Matrix.ScaleToFit.CENTER);
            // ScaleToFit.CENTER makes the x and y scale factors equal, so the result fits the
            // bounds without distortion.
            float[] mValues = new float[9];
            m.getValues(mValues);

            // Resize bitmap for media preview.
            croppedBitmap = Bitmap.createScaledBitmap(scaledDownBitmap,
                    (int) (scaledDownBitmap.getWidth() * mValues[Matrix.MSCALE_X]),
                    (int) (scaledDownBitmap.getHeight() * mValues[Matrix.MSCALE_Y]), true);

        } catch (IOException e) {
            Log.e("Image", e.getMessage(), e);
        }

        return croppedBitmap;
    }

    public static String getMimeType(String url) {
        String type = null;
        try {
            // The extension is taken from the URL text. An unknown extension gives a null type, as
            // does any exception, which is logged.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Error MediaHelper getMimeType");
            Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
        }

        return type;
    }

    public static String getRealPathFromURI(Uri contentUri) {

        String realPath = null;
        Cursor cursor = null;
        try {

            String[] proj = { MediaStore.Images.Media.DATA };
            // Uses the application-wide context and reads only the DATA column. When there are no
            // rows the result is null.
            cursor = McdApp.context.getContentResolver().query(contentUri,
                    proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                realPath = cursor.getString(column_index);
            }
            cursor.close();
        } catch (IllegalArgumentException e) {
            Log.e(McdApp.LOG, "Error MediaHelper getRealPathFromURI");
            Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
            if (cursor != null)
                cursor.close();
        }

        return realPath;
    }

    public static Bitmap getPreviewFromPath(String mediaPath) {

        Bitmap preview = null;
        try {

            String mime = MediaHelper.getMimeType(mediaPath);

            // The MIME type is checked before the path is tested for emptiness. A null type sets
            // both flags false, so the preview stays null.
            boolean isVideo = (!StringUtil.isNullOrEmpty(mime) && mime
                    .contains("video")) ? true : false;

            boolean isImage = (!StringUtil.isNullOrEmpty(mime) && mime
                    .contains("image")) ? true : false;

            if (!StringUtil.isNullOrEmpty(mediaPath)) {

                if (isVideo) {
                    // Create thumbnail from path
                    preview = ThumbnailUtils.createVideoThumbnail(mediaPath,
                            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                } else if (isImage) {

                    // Scale selected bitmap to the screen bounds for preview
                    int boundX = Math.round(ApplicationModel.getInstance()
                            .getScreenWidth());
                    int boundY = Math.round(ApplicationModel.getInstance()
                            .getScreenHeight());
                    preview = getBitmap(mediaPath, boundX, boundY);
                }
            }

        } catch (Exception e) {
            Log.e(McdApp.LOG, "Error MediaHelper getPreviewFromPath");
            Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
        }

        return preview;
    }

    public static List<MediaItem> getCapturedMedia(Context activityContext, Date captureStartDate) {
        // Defaults to the image query.
        return getCapturedMedia(activityContext, captureStartDate, true);
    }

    /**
     * Returns at most one item, built from the first row, or null when there are no rows or the
     * first path is empty. Images are all external images, newest taken first. Videos are those
     * taken at or after captureStartDate.
     */
    public static List<MediaItem> getCapturedMedia(Context activityContext, Date captureStartDate, boolean image) {

        List<MediaItem> mediaItems = null;

        Cursor cursor = null;
        // The image DATE_TAKEN column is used for both images and videos. Only DATA is read back.
        String[] projection = {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.DISPLAY_NAME};
        // captureStartDate must be non-null even for image queries, which ignore dateArgs. The
        // value is in milliseconds, matching MediaStore's DATE_TAKEN.
        String[] dateArgs = { Long.toString(captureStartDate.getTime()) };

        // Cursor for image
        if (image) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = null;
            String[] selectionArgs = null;

            // Order images by date taken - most recent first
            String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN
                    + " DESC";

            cursor = activityContext.getContentResolver().query(uri,
                    projection, selection, selectionArgs, sortOrder);
        }
        // Cursor for video
        else {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Video.VideoColumns.DATE_TAKEN + " >= ?";
            String[] selectionArgs = dateArgs;

            cursor = activityContext.getContentResolver().query(uri,
                    projection, selection, selectionArgs, null);
        }

        int cntr = cursor.getCount();
        // if any record found
        if (cntr > 0) {
            // Only the first row is used. For images that is the most recently taken one, so the
            // list holds at most one item.
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (!StringUtil.isNullOrEmpty(filePath)) {

                    mediaItems = new ArrayList<MediaItem>();
                    mediaItems.add(new MediaItem(filePath));
                }
            }
        }

        // Closes the cursor on every path that does not throw.
        cursor.close();

        return mediaItems;
    }
}
