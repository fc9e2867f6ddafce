/*
 * Single-method callback that receives a Toast instance.
 */
package unnamed;

import android.widget.Toast;

public interface ToastListener {
    void onToastShown(Toast toast);
}
