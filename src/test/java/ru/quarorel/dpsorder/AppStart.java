/*
 * Drives two screens under Robolectric with native graphics. start builds and shows the main
 * activity, taps the first menu row, then builds and shows the activity that the tap tried to
 * start. show settles the main looper, prints the visible texts and draws the window into a PNG.
 */
package ru.quarorel.dpsorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: the app under Robolectric as a phone runs it, with the backend
 * stand-in. Each screen that shows is printed with its texts and saved as target/NAME.png; on the
 * main screen the first menu item is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityMain_ main = show(TestSupport.main().get());
        ListView menu = main.findViewById(R.id.menu_list);
        // The row click reaches the @ItemClick handler, which starts ActivityProductInfo_ with the
        // item's id; Robolectric records that intent instead of launching it.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // setup() takes the new activity through create, start and resume, so its @AfterViews code
        // runs.
        show(Robolectric.buildActivity(ActivityProductInfo_.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    private static <A extends Activity> A show(A activity) throws IOException {
        // Runs all queued main-thread work, such as posted callbacks and fragment commits, before
        // anything is read or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen: " + name);
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
        return activity;
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
