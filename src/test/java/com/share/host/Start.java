/*
 * Drives the app from launch to its home screen under Robolectric with native graphics. It starts
 * the local server, runs LaunchActivity through setup, grants whatever permissions it last asked
 * for, and polls until it starts another activity. That intent is used to build MainActivity,
 * whose views are polled until a visible list has rows. The tab titles and each row's visible
 * texts are then printed, and the decor view is drawn into a bitmap saved as target/home.png. All
 * waiting goes through idle, which sleeps so background threads can finish before the main looper
 * runs.
 */
package com.share.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.share.MainActivity;
import com.share.R;
import com.share.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the stub server, launches LaunchActivity as a person would (granting the permissions it
 * asks for), follows it into MainActivity, waits for the server's answers, prints the home screen and writes
 * target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // getLastRequestedPermission gives null when nothing was asked, and then the grant step is
        // skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted; the shadow grant above makes
            // later permission checks agree.
            int[] granted = new int[request.requestedPermissions.length];
            launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Intent next = null;
        // Up to 200 rounds, each with 50 ms of real sleep plus 100 ms of looper time, which is
        // about ten seconds of wall time before giving up.
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("LaunchActivity started nothing");
        // Robolectric records started activities but does not launch them, so MainActivity is
        // built here from the captured intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = null;
        ListView list = null;
        // Stops once a visible, shown list has at least one child. The pager is looked up on each
        // round so it is current when the loop ends; it stays null if that id is not in the
        // layout.
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            idle();
            pager = main.findViewById(R.id.ls_vp_content);
            list = visibleList(main.getWindow().getDecorView());
        }
        // Twenty more rounds with no exit test, about one second of sleeps, before anything is
        // read or drawn.
        for (int i = 0; i < 20; i++) {
            idle(); // the icons arrive after the rows
        }
        System.out.println("== home screen ==");
        // If the wait timed out, the pager or its adapter can still be null, so the tab line is
        // skipped instead of failing.
        if (pager != null && pager.getAdapter() != null) {
            StringBuilder tabs = new StringBuilder("tabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                tabs.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
            }
            System.out.println(tabs);
        }
        if (list != null) {
            // Only rows currently laid out as child views are printed, not every adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("share: " + texts(list.getChildAt(i), new StringBuilder()).toString().trim());
            }
        }
        View decor = main.getWindow().getDecorView();
        // The decor view has a size only after setup has laid it out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /** Lets worker threads answer, then runs what they posted and what is due on the main looper. */
    private static void idle() throws InterruptedException {
        // The real sleep is what lets worker threads make progress; idleFor only advances the
        // paused main looper's clock and runs the tasks due within those 100 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first search for the first list that is visible, shown and already has child views. An
     * invisible subtree is skipped whole, and null means no such list yet.
     */
    private static ListView visibleList(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.isShown()) return null;
        if (v instanceof ListView && ((ListView) v).getChildCount() > 0) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = visibleList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends the text of every visible, non-empty TextView in the subtree in depth-first order,
     * with newlines turned into spaces and " | " after each. For example, a title and then a price
     * give "A | B | ", and the caller trims the trailing space.
     */
    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
