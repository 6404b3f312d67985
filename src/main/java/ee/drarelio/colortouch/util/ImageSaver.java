/*
 * Renders a drawing onto a solid background, stamps a dated caption and saves the result as a PNG
 * in a ColorTouch folder on external storage, all inside the constructor. The written file is then
 * registered with the MediaStore, and savedPath records its absolute path. Each outcome is
 * reported to the user through Toaster, and on any failure savedPath stays null.
 */
package ee.drarelio.colortouch.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaver {

  public String savedPath;

  public ImageSaver(Context context, Bitmap _bitmap, int _bgColor) {
    final String TAG = "PatternSaver";

    Log.v(TAG, "Begin... cW = " + _bitmap.getWidth() + ", cH = " + _bitmap.getHeight());
    Bitmap b = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);

    // The background is filled first so that transparent pixels of the source show the background
    // color.
    c.drawColor(_bgColor);
    c.drawBitmap(_bitmap, 0, 0, new Paint());
    Paint p = new Paint();
    p.setColor(AppUtils.contrastingColor(_bgColor));
    p.setTextSize(20);
    p.setTextAlign(Paint.Align.RIGHT);
    p.setFlags(Paint.ANTI_ALIAS_FLAG);
    p.setAntiAlias(true);
    // With right alignment, x is the caption's right edge: 15 px from the right side, with the
    // baseline 25 px above the bottom.
    c.drawText("ColorTouch, " + new SimpleDateFormat("yyyyMMdd").format(new Date()), (b.getWidth() - 15), (b.getHeight() - 25), p);

    ImageView mImageView = new ImageView(context);
    mImageView.setImageBitmap(b);

    if (!isExternalStorageWritable()) {
      Toaster.showToast(context, "Error: External storage NOT writable: " + Environment.getExternalStorageState(), Toast.LENGTH_LONG);
      return;
    } else {

      if (b != null) {
        // The quoted '.png' is literal, so the file name is the date and time digits plus the
        // extension.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss'.png'").format(new Date());
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path + "/ColorTouch");

        boolean doSave = true;
        if (!dir.exists()) {
          // A false result from mkdirs aborts the save with an error toast.
          doSave = dir.mkdirs();
          if (!doSave) {
            Toaster.showToast(context, "Error: Creating the directory failed!", Toast.LENGTH_LONG);
            return;
          }
        }

        File file = new File(dir, timeStamp);
        try {
          OutputStream fos = new FileOutputStream(file);
          // PNG is lossless, so the quality value 100 has no effect.
          b.compress(Bitmap.CompressFormat.PNG, 100, fos);
          fos.flush();
          fos.close();

          Toaster.showToast(context, "Image saved as: " + timeStamp);

          ContentValues values = new ContentValues();

          String filepath = file.getAbsolutePath();
          values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
          values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
          values.put(MediaStore.MediaColumns.DATA, filepath);

          // This is set only after the file is fully written and closed.
          this.savedPath = filepath;

          // Registers the file with the MediaStore by its path, MIME type and capture time.
          context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (java.io.FileNotFoundException e) {
          // FileNotFoundException is caught before the broader IOException it extends.
          e.printStackTrace();
          Toaster.showToast(context, "Error: Problem with Capturing Image or Location to Store Image: " + e.toString(), Toast.LENGTH_LONG);
        } catch (java.io.IOException e) {
          e.printStackTrace();
          Toaster.showToast(context, "Error: Saving the image failed: " + e.toString(), Toast.LENGTH_LONG);
        }

      } else {
        Toaster.showToast(context, "Error: Unable to create bitmap!", Toast.LENGTH_LONG);
      }
    }

    Log.v(TAG, "Done...");
  }

  public boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    // Only fully mounted read-write storage counts, so a read-only mount returns false.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }
}
