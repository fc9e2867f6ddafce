package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Toast for API 25, where a toast whose window token is already gone throws BadTokenException
 * when its window is added: the toast's view gets a context whose window manager drops that error.
 */
public class ToastCompat {

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        if (view != null) {
            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(view, new SafeContext(view.getContext()));
            } catch (Throwable ignored) {
            }
        }
        return toast;
    }

    private static class SafeContext extends ContextWrapper {

        SafeContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // The toast asks its view's application context for the window manager.
            return this;
        }

        @Override
        public Object getSystemService(String name) {
            final Object service = getBaseContext().getApplicationContext().getSystemService(name);
            if (!Context.WINDOW_SERVICE.equals(name) || !(service instanceof WindowManager)) {
                return service;
            }
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                return method.invoke(service, args);
                            } catch (InvocationTargetException e) {
                                if (e.getCause() instanceof WindowManager.BadTokenException) {
                                    return null;
                                }
                                throw e.getCause();
                            }
                        }
                    });
        }
    }
}
