/*
 * Keeps a weak reference to an application context and replaces it with a caller's fallback once
 * the stored one has been cleared.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {

    private WeakReference<Context> contextRef;
    private final Object lock = new Object();

    public ContextHolder(Context context) {
        setContextRef(context);
    }

    /**
     * Returns the stored context while it is still reachable. Otherwise it stores the fallback's
     * application context and returns the fallback itself. Returns null when both are gone.
     */
    public Context getSafeContext(Context fallback) {
        Context context = null;
        if (contextRef != null) {
            synchronized (lock) {
                try {
                    context = contextRef.get();
                } catch (Throwable ignored) {
                }
            }
        }
        if (context == null && fallback != null) {
            setContextRef(fallback);
            return fallback;
        }
        return context;
    }

    private void setContextRef(Context context) {
        synchronized (lock) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
    }
}
