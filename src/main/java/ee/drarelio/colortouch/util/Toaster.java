package ee.drarelio.colortouch.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ee.drarelio.colortouch.R;

/**
 * Custom toasts.
 *
 * Cancels the previous toast (if any) before showing a new one.
 */
public class Toaster {

  /**
   * Static so that any caller's new toast cancels the previous one.
   */
  private static Toast toast;

  public static void showToast(Context context, String message) {
    showToast(context, message, Toast.LENGTH_SHORT);
  }

  public static void showToast(Context context, String message, int duration) {
    // Cancel previous toast (if any) either shown or queued.
    if (toast != null) toast.cancel();

    // Create new toast.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout must contain a TextView with id message.
    View custom = inflater.inflate(R.layout.toaster, null);
    TextView tv = custom.findViewById(R.id.message);
    tv.setText(message);
    toast = new Toast(context);
    // Any duration other than LENGTH_SHORT is treated as LENGTH_LONG.
    toast.setDuration(duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    toast.setView(custom);
    toast.show();
  }
}
