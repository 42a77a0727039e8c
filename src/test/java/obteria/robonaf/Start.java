/*
 * Supplies the launch and view helpers that the other tests import statically, and its single test
 * renders the launched main screen into a PNG under target. launch builds the activity through
 * Robolectric's setup, which runs create, start and resume, then waits for the progress dialog to
 * close. click and withText act on views found by their text. Each click drains the main looper,
 * so its effects can be checked at once.
 */
package obteria.robonaf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

// The README's start command (mvn test -Dtest=Start) and the tests' way into the app:
// MainActivity started from the manifest's launcher, as Android starts it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void mainScreen() throws Exception {
        View window = launch().getWindow().getDecorView();
        // The native graphics mode set on the class makes draw produce real pixels at the window's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The main screen: " + png.getAbsolutePath());
    }

    // Create, start and resume MainActivity and wait for the first start's copy of the sound files
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Whatever dialog is newest right after setup is taken as the copy's progress dialog. It
        // is null when no dialog was shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The looper runs at least once. The loop then repeats every 10 ms while the dialog is
        // still showing, giving the background copy time to finish.
        do {
            idle();
        } while (progress != null && progress.isShowing() && sleep());
        return activity;
    }

    static boolean sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Always true, so it can sit inside a loop condition.
        return true;
    }

    static void idle() {
        // Runs every task already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    // The view under root that shows this text
    static View withText(View root, String text) {
        // Searches depth-first in child order, needs an exact whole-text match, and returns null
        // when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
