/*
 * Walks through the app screen by screen. launch() starts the launcher activity, then runs up to
 * 12 steps. Each step settles the main looper, prints the current screen (its visible texts, any
 * showing dialog and any new toast) and saves a PNG of it. If the screen started an activity of
 * this package, that activity becomes current; the previous one is paused and stopped, and also
 * destroyed if it was finishing. With nothing started, a showing dialog not yet backed out of gets
 * one back press; otherwise the walk ends. screenCount and lastToast carry over between steps, to
 * number the files and to print each toast once.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app with Robolectric as its host (not part of the default test run; see README):
 * registers the device stand-ins, opens the manifest's MAIN/LAUNCHER activity, follows each
 * activity the app starts, and prints every screen (activity, visible texts) with a PNG of it.
 * When a screen waits under a dialog and starts nothing, the launcher presses back on the dialog,
 * as a user closing it would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Output folder from the launcher.dir system property, defaulting to target/screens relative
     * to the working directory.
     */
    private final File outDir = new File(System.getProperty("launcher.dir", "target/screens"));
    /**
     * Incremented before each print, so file numbers start at 01.
     */
    private int screenCount;
    /**
     * ShadowToast keeps returning the latest toast, so the one already printed is remembered to
     * avoid repeating it on every later screen.
     */
    private Toast lastToast;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the providers and the media info are set up here, not the rest of TestHost.setUp.
        device.DeviceProviders.register();
        // The host's media framework: every data source plays as a 10 s sound, ready after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        outDir.mkdirs();

        // Yields an intent with the launcher activity's component already set, which start()
        // needs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = start(intent);
        // The dialog already backed out of; if it is still showing afterwards, it is not pressed
        // again, and the walk can end.
        Dialog closed = null;
        // The cap of 12 stops a cycle of screens from running forever.
        for (int step = 0; step < 12; step++) {
            settle(current.get());
            Activity activity = current.get();
            // getLatestDialog can return a dialog already dismissed, so only a showing one counts.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                dialog = null;
            }
            printScreen(activity, dialog);
            Intent next = nextStarted(activity);
            if (next != null) {
                ComponentName target = resolve(app, next);
                // Targets outside this package are not followed; continue settles the same screen
                // again and uses up a step.
                if (target == null) {
                    System.out.println("-> leaves the app: " + next);
                    continue;
                }
                System.out.println("-> starts " + target.getShortClassName());
                ActivityController<? extends Activity> previous = current;
                // start() loads the class named by the component, so the resolved component is set
                // on the intent first.
                current = start(next.setComponent(target));
                // A screen that finished itself is destroyed; any other is only stopped, as it
                // would stay in the back stack.
                if (previous.get().isFinishing()) {
                    previous.pause().stop().destroy();
                } else {
                    previous.pause().stop();
                }
            } else if (dialog != null && dialog != closed) {
                System.out.println("-> back on the dialog");
                closed = dialog;
                dialog.onBackPressed();
            } else {
                // Nothing started and no new dialog: the screen is idle and the walk ends.
                break;
            }
        }
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper while background work (network, disk) goes on in real time. */
    private void settle(Activity activity) throws InterruptedException {
        // Up to 60 rounds, each a 50 ms sleep plus 200 ms of looper time (about 12 s of looper
        // time in all), stopping early once something is started; peek leaves the intent for
        // nextStarted to take.
        for (int i = 0; i < 60 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Starts made from the application context are recorded on the application's shadow, so
        // that shadow is checked when the activity has none.
        return next != null ? next : shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static ComponentName resolve(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // Implicit intents go through the package manager; a null ResolveInfo means nothing
            // handles the intent.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null
                    : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Only components in the app's own package are returned; anything else yields null and
        // counts as leaving the app.
        return component != null && app.getPackageName().equals(component.getPackageName())
                ? component : null;
    }

    private void printScreen(Activity activity, Dialog dialog) throws Exception {
        // Names such as 03-SongActivity, so the PNGs sort in visit order.
        String name = String.format("%02d-%s", ++screenCount, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== Screen " + name + ": " + texts);
        // Math.max(1, …) keeps createBitmap from getting a zero size when the decor view has not
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialogRoot, dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
            // A translucent dark wash dims the screen before the dialog is drawn over it.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with a 360x640 bitmap and a 300x200 dialog, the offset is (30,
            // 220).
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(outDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view, or one with no on-screen area, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped; the others are kept trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
