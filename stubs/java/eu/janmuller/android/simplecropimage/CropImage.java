// Stand-in for simplecropimage (eu.janmuller.android.simplecropimage): crops the picture file in place without showing a crop screen.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * There is no user to drag a frame, so the crop is centred: the largest area of the asked aspect
 * ratio, or, for a free crop (aspect 0 by 0), the image less a tenth on each side. The cropped
 * picture is written back to the same file, which comes back as IMAGE_PATH with RESULT_OK. The
 * SCALE extra is not read.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
        try {
            crop(path, aspectX, aspectY);
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } catch (IOException e) {
            Log.e("CropImage", "Cannot crop " + path, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void crop(String path, int aspectX, int aspectY) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new IOException("Not a picture");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth;
        int cropHeight;
        if (aspectX > 0 && aspectY > 0) {
            cropWidth = Math.min(width, height * aspectX / aspectY);
            cropHeight = Math.min(height, width * aspectY / aspectX);
        } else {
            cropWidth = width - 2 * (width / 10);
            cropHeight = height - 2 * (height / 10);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(format, 90, out);
        }
    }
}
