/*
 * Shows a centred loading dialog with a transparent background, built on AutoDismissDialog, and
 * relays its dismissal to the caller. The wrapped dialog is created once in the constructor. When
 * it is dismissed, internalCallback sets the field to null, so the same LoadingDialog cannot be
 * shown again and a new instance is needed. If construction fails, dialog stays null and every
 * later call does nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.daldeza.mp3ringtones.R;

public class LoadingDialog {

    private AutoDismissDialog dialog;
    private AutoDismissDialog.DismissCallback pendingCallback;
    /**
     * Registered on the wrapped dialog at each show; it clears the field first, then runs the
     * caller's callback and drops it.
     */
    private final AutoDismissDialog.DismissCallback internalCallback = new AutoDismissDialog.DismissCallback() {

        @Override
        public void onDismissed(AutoDismissDialog dialog) {
            LoadingDialog.this.dialog = null;
            if (pendingCallback != null) {
                pendingCallback.onDismissed(dialog);
                pendingCallback = null;
            }
        }
    };

    public LoadingDialog(Context context) {
        this(context, R.layout.dialog_avi_loading);
    }

    public LoadingDialog(Context context, int layoutId) {
        try {
            dialog = new AutoDismissDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutId);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params = window.getAttributes();
                // Dims the content behind the dialog to 40 percent.
                final float dimAmount = 0.4f;
                window.setDimAmount(dimAmount);
                window.setAttributes(params);
            }
        } catch (Throwable ignored) {
            dialog = null;
        }
    }

    public void show(AutoDismissDialog.DismissCallback callback, boolean cancelable) {
        // A delay of 0 means no auto-dismiss; the caller chooses whether back press and outside
        // taps close the dialog.
        showInternal(callback, 0, cancelable);
    }

    public void show(AutoDismissDialog.DismissCallback callback, long delay) {
        // Always non-cancelable; a positive delay closes the dialog automatically.
        showInternal(callback, delay, false);
    }

    private void showInternal(AutoDismissDialog.DismissCallback callback, long delay, boolean cancelable) {
        // Stored even when dialog is null, though in that case it never fires.
        pendingCallback = callback;
        if (dialog != null) {
            try {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.setDismissCallback(internalCallback);
                dialog.setAutoDismissDelay(delay);
                dialog.show();
            } catch (Throwable ignored) {
            }
        }
    }

    public void dismiss() {
        // Does nothing if the dialog was never created, has already been cleared, or has already
        // been dismissed.
        if (dialog != null && !dialog.isDismissed()) {
            try { dialog.dismiss(); } catch (Throwable ignored) { }
        }
    }

}
