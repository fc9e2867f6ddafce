/*
 * A dialog that can close itself after a delay and reports its first dismissal once through a
 * callback. show() clears the dismissed flag and, when a positive delay was set, posts a delayed
 * dismiss. dismiss() cancels that pending post first, so a manual close and the timer never both
 * run. The flag is set only by the internal dismiss listener, which forwards to any listener the
 * caller registers.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class AutoDismissDialog extends Dialog {

	private boolean dismissed = false;
	private DismissCallback dismissCallback;
	private long delayMillis;
	private final Handler handler = new Handler();
	private final DialogInterface.OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dismissed = true;
			if (userDismissListener != null) {
				userDismissListener.onDismiss(dialog);
			}
		}
	};
	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	private OnDismissListener userDismissListener;

	public AutoDismissDialog(Context context) {
		super(context);
		// Installs the internal listener; setOnDismissListener always keeps it and only stores the
		// caller's listener.
		setOnDismissListener(null);
	}

	@Override
	public void show() {
		dismissed = false;
		super.show();
		scheduleAutoDismiss();
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		if (!isDismissed()) {
			try { super.dismiss(); } catch (Throwable e) { e.printStackTrace(); }
			if (dismissCallback != null) {
				dismissCallback.onDismissed(this);
				// Cleared after firing, so a callback runs at most once per setDismissCallback.
				dismissCallback = null;
			}
		}
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(dismissListener);
		userDismissListener = listener;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void setAutoDismissDelay(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	private void scheduleAutoDismiss() {
		if (delayMillis > 0) {
			handler.postDelayed(dismissRunnable, delayMillis);
		}
	}

	public interface DismissCallback {

		void onDismissed(AutoDismissDialog dialog);

	}

}
