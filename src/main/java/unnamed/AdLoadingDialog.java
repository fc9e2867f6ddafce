/*
 * Full-screen, transparent, non-cancelable loading dialog that can dismiss itself after a set
 * duration. Every show variant schedules the auto-dismiss on handler. dismiss cancels that
 * schedule, dismisses once and notifies the listener once. setDisplayDuration must be called
 * before showing, because the delay is read only when show runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daldeza.mp3ringtones.R;

public final class AdLoadingDialog extends DialogFragment {

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Set by onDismiss however the dialog closed, and checked by dismiss to prevent a second
     * dismissal and a second listener call.
     */
    private boolean dismissed = false;
    public int requestCode = -1;
    private long displayDuration;
    private Listener dismissListener;

    public static AdLoadingDialog newInstance() {
        return new AdLoadingDialog();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ap_ad_loading_page, container, false);
    }

    @Override
    public Dialog onCreateDialog(final @Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do not close it; only dismiss does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background and match-parent size let the inflated layout cover the
                // whole screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    @Override
    public void dismiss() {
        // Cancel auto dismiss task
        handler.removeCallbacks(autoDismissTask);
        // Once the dialog is already closed this does nothing. If super.dismiss throws, the
        // listener is still called.
        if (!isDismissed()) {
            try {
                super.dismiss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (dismissListener != null) {
                dismissListener.onDismissed(this);
                // Cleared after the call, so the listener fires at most once.
                dismissListener = null;
            }
        }
    }

    private final Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public int show(final FragmentTransaction transaction, final @Nullable String tag) {
        final int backStackId = super.show(transaction, tag);
        scheduleAutoDismiss();
        return backStackId;
    }

    @Override
    public void show(final FragmentManager manager, final @Nullable String tag) {
        super.show(manager, tag);
        scheduleAutoDismiss();
    }

    @Override
    public void showNow(final FragmentManager manager, final @Nullable String tag) {
        super.showNow(manager, tag);
        scheduleAutoDismiss();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDisplayDuration(final long duration) {
        this.displayDuration = duration;
    }

    public void setDismissListener(final Listener listener) {
        this.dismissListener = listener;
    }

    /**
     * A duration of 0 or less disables auto-dismiss. For example, setDisplayDuration(2000) before
     * show closes the dialog about 2 seconds later through dismiss.
     */
    private void scheduleAutoDismiss() {
        // Check for auto dismiss
        if (displayDuration > 0) {
            handler.postDelayed(autoDismissTask, displayDuration);
        }
    }

    public interface Listener {
        void onDismissed(final AdLoadingDialog dialog);
    }
}
