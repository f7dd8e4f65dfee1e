/*
 * Drives the app's start under Robolectric against the local stub server. main starts the server,
 * puts its address in the system property server.url before running the test, then stops the
 * server and exits with 0 or 1. The test launches the splash screen and idles the main looper
 * until the splash either starts the next activity or shows a dialog. It then prints the stored
 * config and database state, opens MainActivity with that intent and saves its drawn window as a
 * PNG.
 */
package viet.dev.apps.sexygirlhd.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.ConfigKey;
import viet.dev.apps.sexygirlhd.DatabaseManager;
import viet.dev.apps.sexygirlhd.PrefStore;
import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.activities.SplashActivity;

/**
 * The start, as the host runs it: starts the stub server, launches SplashActivity under
 * Robolectric, lets it run to MainActivity, prints what each screen shows and writes a PNG of the
 * main screen (target/start-main.png).
 * Run: java ... viet.dev.apps.sexygirlhd.stubs.StartExample [port] (0 or none = any free port).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("server.url", server.getBaseUrl());
        System.out.println("Stub server: " + server.getBaseUrl());
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getMessage() + "\n" + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print("SplashActivity", splash.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || isDialogShowing());
        if (isDialogShowing()) {
            print("Dialog on the splash", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            throw new AssertionError("the splash stopped at a dialog; is the stub server running?");
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity finished: " + splash.isFinishing() + "; next: " + next.getComponent().getShortClassName());
        DatabaseManager.getInstance();
        System.out.println("Stored: config version " + PrefStore.getInstance().getFloat(ConfigKey.ERC_CONFIG_VERSION_DOUBLE)
                + ", tblPhoto rows " + DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), DatabaseManager.PhotoDao.TABLE)
                + ", album 0 loaded " + PrefStore.getInstance().getBoolean("dataPhotoId0Ver_isLoadedVer_0"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getAlbumCache().getCachedCount(main.getAlbumCache().getCurrentAlbum().id) > 0);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        View root = main.getWindow().getDecorView();
        print("MainActivity", root);
        System.out.println("Photos of album " + main.getAlbumCache().getCurrentAlbum().id + " shown: "
                + main.getAlbumCache().getCachedCount(main.getAlbumCache().getCurrentAlbum().id)
                + ", first: " + main.getAlbumCache().getPhotos(main.getAlbumCache().getCurrentAlbum().id).get(0).getUrl());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen picture: " + png.getAbsolutePath());
    }

    private static boolean isDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so it sleeps
     * at most about ten seconds before it throws.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!cond.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * One line per visible view that shows something: its id, its kind and its text.
     */
    private static void print(String screen, View root) {
        System.out.println("== " + screen + " shows:");
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        try {
            id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Exception e) {
            // a generated id has no name
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            text = ((ViewPager) view).getAdapter().getCount() + " pages, at " + ((ViewPager) view).getCurrentItem();
        }
        if ((id != null && !id.startsWith("action_bar") && !id.equals("content")) || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? ": \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
