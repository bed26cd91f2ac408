/*
 * Starts the app's launcher activity under Robolectric, optionally carrying a deep link from the
 * app.link property, then follows each activity it starts until no new one appears within two
 * seconds or ten hops have passed. It prints the last screen's visible text as an indented outline
 * and draws its window into a PNG at the path named by app.png. launch owns the whole run and
 * hands the settled window's decor view to dump for the text outline.
 */
package com.cytetor.coworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, from the manifest's launcher activity, against the stub servers,
 * follows the screens it opens until it settles, then prints the screen reached and writes a PNG.
 * Not part of the suite (surefire's includes skip the name):
 *   mvn -q test -Dtest=LaunchApp [-Dapp.link=coworks://open?community_id=2] [-Dapp.png=target/app.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {
    @Test
    public void launch() throws Exception {
        // The intent comes from the package manager, so the first screen is whichever activity the
        // manifest marks as launcher, not a fixed class.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (System.getProperty("app.link") != null) {
            launch.setData(Uri.parse(System.getProperty("app.link")));
        }
        Activity activity = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            // Each hop polls for up to 2000 ms. Idling the main looper runs posted work, and the
            // 20 ms sleep gives background replies from the stub servers time to land between
            // polls.
            for (long end = System.currentTimeMillis() + 2000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                next = shadowOf(app()).getNextStartedActivity();
                Thread.sleep(20);
            }
            // An implicit intent, such as an ACTION_VIEW with no component, also ends the chain,
            // so the current activity counts as the settled screen.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // setup() drives create, start and resume, so the new screen runs its own startup and
            // may start the next one.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // One last idle lets UI work posted by the final screen finish before its text and pixels
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        dump(root, 1);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("app.png", "target/app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Skips any view that is not VISIBLE together with its whole subtree. It prints only
     * TextViews, which include buttons and edit fields, with non-empty text, indented two spaces
     * per level of depth.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
