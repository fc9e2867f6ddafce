/*
 * Shows a short toast from a resource id or a text. On API 25 it uses ToastCompat, elsewhere the
 * platform Toast. No failure ever reaches the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        try {
            if (Build.VERSION.SDK_INT == 25) {
                ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            System.gc();
        } catch (Throwable e) {
        }
    }

    public static void showToast(Context context, String text) {
        try {
            if (Build.VERSION.SDK_INT == 25) {
                ToastCompat.makeText(context, text, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            System.gc();
        } catch (Throwable e) {
        }
    }
}
