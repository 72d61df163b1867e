/*
 * Test harness that launches the app under Robolectric and supplies helpers the UI tests share.
 * launchHome follows the manifest's launcher activity to the screen it starts and returns that
 * screen. online sets network capabilities, forgetSingletons drops static app state, and await
 * polls the main looper until work finished off the test thread shows up. list and text lay out a
 * RecyclerView and read its rows. main sets system properties, starts the local server and runs
 * the nested Launch test through JUnitCore. Launch prints the first screen's visible texts and
 * saves a PNG of it; the exit code is 0 only if that run succeeded.
 */
package com.ralrilix.all.language.translator.phrases.and.correction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.common.AppUtils;
import app.common.Preferences;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;
import localserver.LocalServer;

/**
 * The start: Robolectric is the host (it has no entry point outside JUnit), so main() hands one
 * Robolectric-run method to JUnitCore. It starts the app from its launcher with its real
 * Application (MyApp), runs the looper, prints what the first screen shows and writes a screenshot
 * to target/start-screen.png. `java ... Start 0` opens the original home screen (layoutStyle 0).
 * It first starts the local stand-in for the web services (stubs/server).
 */
public class Start {
    /**
     * Native graphics mode makes drawing the decor view into a bitmap produce real pixels. The
     * layout style defaults to 1 when the property is absent.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // a property, since Robolectric loads this class again in its own class loader
            AppUtils.layoutStyle = Integer.getInteger("start.layoutStyle", 1);
            Activity home = launchHome();
            System.out.println("First screen: " + home.getClass().getSimpleName());
            View root = home.getWindow().getDecorView();
            print(root, "");
            // createBitmap rejects a zero size, so this relies on launchHome having made the
            // window visible and laid out.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The target directory must already exist under the working directory, or opening the
            // stream throws and the run fails.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        }
    }

    /** Starts the launcher activity of the manifest and the home screen it opens. */
    public static Activity launchHome() throws Exception {
        // Robolectric does not start manifest content providers by itself, so the lifecycle
        // initializer is set up here before any activity runs.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MyApp app = MyApp.getInstance();
        // The launcher intent names the first activity; its class is loaded by name, so the
        // harness follows whatever the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Idling lets the first activity start the next screen. That intent is the home screen,
        // whose class depends on AppUtils.layoutStyle, as StartTest checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Robolectric's active network has no INTERNET capability until a test gives it one. */
    public static void online(Context context, boolean internet) {
        // Uses the ConnectivityManager held by NetworkChecker, so the manager the app reads is the
        // one changed. New capabilities replace earlier ones, which is how passing false takes
        // internet away again.
        ConnectivityManager cm = NetworkChecker.getInstance(context).connectivityManager;
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The app's singletons keep the previous test's application; tests drop them. */
    public static void forgetSingletons() {
        Preferences.instance = null;
        Preferences.prefs = null;
        NetworkChecker.instance = null;
        ClipboardHelper.instance = null;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier done) {
        // Each pass drains the main looper and then checks. A 20 ms sleep between passes lets
        // background threads progress. After 30000 ms, or on an interrupt, it throws an
        // AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The page's list laid out on a tall screen, so that all its rows are bound. */
    public static RecyclerView list(Activity page, int id) {
        // Measures and lays out at exactly 1080 by 4000 so the RecyclerView binds every row that
        // fits. The row index in text is a child index, which matches the adapter position only
        // while no row is off the screen.
        RecyclerView list = page.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The text of a view in one row of the list. */
    public static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void print(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree. A TextView with text is
        // printed, each level indented two more spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An argument, when given, becomes the start.layoutStyle property that Launch reads.
        if (args.length > 0) System.setProperty("start.layoutStyle", args[0]);
        LocalServer.start();
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        // Exit code 0 on success and 1 on any failure, after printing each failure's trace.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
