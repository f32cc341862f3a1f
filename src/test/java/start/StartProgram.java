/*
 * Walks the app screen by screen under Robolectric and saves a picture of each. start() picks the
 * first intent, starts local geocode, share and drive servers and puts their URLs in system
 * properties. It then loops: settle the main looper, snap the screen, answer a permission request,
 * dialog or intro if one shows, or else follow the next started activity or go back to the one
 * below. The fields shots and lastRequest carry state between steps: shots numbers the PNGs, and
 * lastRequest keeps one permission request from being granted twice.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity (or the activity or
 * intent action named by -Dscreen=...) under Robolectric, steps on as a user would (grants the
 * permissions asked for, answers the first-run dialogs, follows the activities started) and
 * writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-port-hdpi", shadows = ShadowBitmapSurfaceView.class)
public class StartProgram {

    /**
     * Matches a label that holds one of these words as a whole word, such as "Allow" or "OK, got
     * it", or a resource id like bt_ok or btn_accept.
     */
    static final Pattern ANSWER = Pattern.compile("(?i).*\\b(ok|okay|allow|accept|agree|grant|continue|confirm)\\b.*|(?i)(bt|btn|button)_?(ok|accept|agree|confirm|grant)");

    /**
     * matches() needs the whole label, so "Skip" in any case qualifies but "Skip intro" does not.
     */
    static final Pattern SKIP = Pattern.compile("(?i)skip");

    final File screens = new File("target/screens");
    int shots;
    Object lastRequest;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // the servers the app talks to, replaced on this machine (README: Stand-ins)
        server.GeocodeServer geocoder = new server.GeocodeServer();
        server.ShareServer share = new server.ShareServer(new File("target/share-server"));
        server.DriveServer drive = new server.DriveServer();
        System.setProperty("geocoder.server", geocoder.url());
        System.setProperty("share.server", share.url());
        System.setProperty("drive.server", drive.url());
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (screen.matches("[\\w.$]+") && Character.isUpperCase(screen.charAt(screen.lastIndexOf('.') + 1))) {
            intent = new Intent().setClassName(app, screen);
        } else {
            intent = new Intent(screen).setPackage(app.getPackageName());
        }
        java.util.ArrayDeque<Activity> back = new java.util.ArrayDeque<>();
        Activity activity = launch(intent);
        // At most 12 steps; a handled permission, dialog or intro uses a step and then looks at
        // the same activity again, which is snapped again after each answer.
        for (int step = 0; step < 12 && activity != null; step++) {
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (!activity.isFinishing()) {
                snap(activity);
                if (grantPermissions(activity) || answerDialog(activity) || skipIntro(activity)) {
                    continue;
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Permission requests show up as started intents; they are passed over because
            // grantPermissions answers them.
            while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                Activity opened = launch(next);
                if (opened == null) {
                    break;
                }
                // A screen that finished while starting the next one is not kept for going back.
                if (!activity.isFinishing()) {
                    back.push(activity);
                }
                activity = opened;
            } else if (activity.isFinishing()) {
                // back to the screen below, as Android shows it
                activity = back.poll();
            } else {
                // Nothing to answer and nothing started, so the walk ends here; an empty back
                // stack likewise ends it, since poll() returns null.
                break;
            }
        }
        System.out.println("screens written: " + shots + " in " + screens.getAbsolutePath());
        geocoder.stop();
        share.stop();
        drive.stop();
    }

    Activity launch(Intent intent) throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // An implicit intent that nothing resolves, such as a link out of the app, stops the walk
        // instead of failing it.
        if (intent.getComponent() == null && packages.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            System.out.println("leaving the app for " + intent);
            return null;
        }
        ActivityInfo info = intent.getComponent() != null
                ? packages.getActivityInfo(intent.getComponent(), 0)
                : packages.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        System.out.println("opening " + info.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    boolean grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The last request keeps being returned until a new one is made, so comparing it with
        // lastRequest stops the same request from being answered at every step.
        if (request == null || request == lastRequest) {
            return false;
        }
        lastRequest = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for each permission.
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("granting " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Taps the affirmative control of the top window other than the activity's own, if any. */
    boolean answerDialog(Activity activity) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Roots are walked from the last one added, so the topmost window is answered first.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            // Skips this activity's own window, hidden windows and the windows of activities
            // further down.
            if (root == activity.getWindow().getDecorView() || !root.isShown() || isActivityWindow(root)) {
                continue;
            }
            View answer = find(root);
            if (answer != null) {
                System.out.println("answering " + label(answer));
                answer.performClick();
                return true;
            }
        }
        return false;
    }

    /** Skips a first-run screen (the intro) as a user who has seen it would. */
    boolean skipIntro(Activity activity) {
        View skip = find(activity.getWindow().getDecorView(), SKIP);
        if (skip == null) {
            return false;
        }
        System.out.println("skipping " + activity.getClass().getSimpleName());
        skip.performClick();
        return true;
    }

    View find(View view) {
        return find(view, ANSWER);
    }

    View find(View view, Pattern pattern) {
        // Depth-first in child order: a matching parent wins over its children, and the first
        // match found is the one clicked.
        if (view.isShown() && view.isClickable() && pattern.matcher(label(view)).matches()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), pattern);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another activity's window (one left behind), not a dialog over this one. */
    static boolean isActivityWindow(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    static String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        try {
            // Views without text fall back to their id's entry name; ids made at runtime have none
            // and throw, which gives an empty label that neither pattern matches.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws the activity and every window above it (dialogs, sheets) into one PNG. */
    void snap(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Waits for SurfaceViews to post a frame, so their content is not captured blank.
        ShadowBitmapSurfaceView.awaitFrames(decor);
        // Clamped to 1 because createBitmap rejects a zero width or height.
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // Only this activity's window and the windows over it are drawn, in the order they
            // were added.
            if (!root.isShown() || root.getWidth() == 0 || (root != decor && isActivityWindow(root))) {
                continue;
            }
            int save = canvas.save();
            if (root != decor) {
                // Dims what is already drawn with 40% black under each window above the activity.
                canvas.drawColor(0x66000000);
                int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
                        ? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : Gravity.CENTER;
                // Bottom-gravity windows such as sheets sit on the bottom edge and others are
                // centred: on a 1080-pixel-high screen a 400-pixel sheet starts at 680 and a
                // 300-pixel dialog at 390.
                int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                        ? height - root.getHeight() : (height - root.getHeight()) / 2;
                canvas.translate((width - root.getWidth()) / 2f, top);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Numbered in the order taken, for example 03-MainActivity.png, so the files sort in the
        // order of the walk.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
