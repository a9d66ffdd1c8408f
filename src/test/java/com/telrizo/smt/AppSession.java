/*
 * Drives the app the way a launch from the home screen would. run builds the package's launch
 * intent, start turns each intent into a visible activity, and run follows at most one further
 * activity before handing the last one to show. show walks the window's view tree through the
 * recursive dump to collect the visible texts, then lays the decor view out at a fixed 480 by 800
 * pixels and draws it into a bitmap. The bitmap is saved as a PNG named after the activity.
 */
package com.telrizo.smt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a unit test: surefire's default includes skip the name). Starts the stand-in
 * server, opens the launcher activity from the manifest as a user's tap would, follows the activity it
 * starts, prints the screen's texts and writes a PNG of the window to target/session/.
 * Run: mvn -B test -Dtest=AppSession
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession extends ServerTestBase {

    @Test
    public void run() throws Exception {
        // The address comes from the smt.base system property, so the run log shows where the
        // app's requests go.
        System.out.println("[session] stand-in server at " + System.getProperty("smt.base"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = start(launch);
        // Only the first activity the launcher starts is followed; if it starts none, the launcher
        // itself is what gets shown.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next != null) {
            a = start(next);
        }
        // The condition is never true, so pending work keeps running for as long as idleUntil
        // waits before the screen is read.
        idleUntil(() -> false);
        show(a);
    }

    private static Activity start(Intent i) throws Exception {
        // The component's class is loaded by name and narrowed with asSubclass, which throws
        // ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, i).setup().visible().get();
    }

    private static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        System.out.println("[session] screen " + a.getClass().getSimpleName() + ":\n" + sb);
        int w = 480, h = 800;
        // EXACTLY specs force the decor view to 480 by 800 whatever screen is configured, so the
        // drawing fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/session");
        dir.mkdirs();
        // The file is named by the activity's simple name, so a later run of the same screen
        // overwrites it.
        File f = new File(dir, a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[session] wrote " + f.getPath());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A hidden or gone view is skipped together with its whole subtree, so text inside an
        // invisible container is never listed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button and EditText also match; each line is indented two spaces per
        // level below the decor view.
        if (v instanceof TextView) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(": \"")
                    .append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
            }
        }
    }
}
