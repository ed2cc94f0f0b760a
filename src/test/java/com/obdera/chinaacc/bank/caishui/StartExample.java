/*
 * Runs under Robolectric with native graphics on a 360 by 640 dp screen, and moves the paused main
 * looper forward by hand, so delayed posts in the app run only when the example idles it. Two
 * recursive helpers walk the view tree: one adds up rows of shown lists to detect loaded content,
 * the other prints shown non-empty texts.
 */
package com.obdera.chinaacc.bank.caishui;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.LawServer;

/**
 * The README's start command (an example, not a test): starts the server replacement, runs the launcher as the
 * launcher intent would, lets the splash pass, opens the MainActivity it asked for, prints what the Newest tab
 * shows and saves a screenshot of it to target/newest-tab.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        LawServer.start();
        // setup takes the activity through create, start and resume, so the splash task is already
        // posted when it returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Running one second of queued work fires the splash task if its splashDelay is at most
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes the intent the splash started off the shadow's queue; it is null if nothing was
        // started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final View content = main.findViewById(R.id.id_content);
        // getCount includes header and footer rows, so an XListView with no data already counts 2,
        // and 3 means at least one data row.
        idleUntil(() -> countListRows(content) >= 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("Newest tab:");
        printTexts(content, "  ");

        View root = main.getWindow().getDecorView();
        // Draws the whole window at its laid-out size into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/newest-tab.png");
        // The path is relative to the working directory of the run; the folder is created if
        // absent.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static int countListRows(View view) {
        // Only shown lists count, so lists in hidden tabs do not satisfy the wait.
        int rows = view instanceof ListView && view.isShown() ? ((ListView) view).getCount() : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += countListRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    private static void printTexts(View view, String indent) {
        // Returning here skips the whole subtree, since isShown is false for every child of a
        // hidden view.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
