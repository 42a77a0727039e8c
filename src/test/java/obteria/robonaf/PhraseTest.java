/*
 * Robolectric tests of the phrase editor. Each test launches MainActivity through Start, drives
 * the note buttons in the FlowLayout and their chooser dialogs, and then checks the tag and
 * drawable resource each button shows. Every note is a LinearLayout whose first child is its tempo
 * button and whose second is its finger diagram button. The tests rely on the 14-note example
 * phrase that a launch shows. One test checks that dismissing the example carries over to a later
 * launch within the same test.
 */
package obteria.robonaf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static obteria.robonaf.Start.click;
import static obteria.robonaf.Start.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhraseTest {

    static FlowLayout flow(MainActivity activity) {
        return activity.findViewById(R.id.flow_layout);
    }

    // The tempo (0) or the finger diagram (1) of a note
    static ImageButton part(MainActivity activity, int note, int part) {
        // Indexes the note first, then the button inside it, so part(a, 2, 1) is the third note's
        // finger diagram.
        return (ImageButton) ((LinearLayout) flow(activity).getChildAt(note)).getChildAt(part);
    }

    /**
     * Checks the tag and the resource the drawable was loaded from together, so a tag and a
     * picture that are out of step fail the test.
     */
    static void assertShows(ImageButton button, String tag, int drawable) {
        assertEquals(tag, button.getTag());
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void exampleCheckBoxHidesTheExampleForGood() {
        MainActivity activity = Start.launch();
        // Clicking the checkbox removes every example note and hides the box itself.
        click(activity.findViewById(R.id.example_checkBox));
        assertEquals(0, flow(activity).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.example_checkBox).getVisibility());

        // A second launch in the same test sees the app's stored state, so the choice must survive
        // a restart.
        MainActivity next = Start.launch();
        assertEquals(0, flow(next).getChildCount());
        assertEquals(View.GONE, next.findViewById(R.id.example_checkBox).getVisibility());
    }

    @Test
    public void plusAddsANoteAtTheEnd() {
        MainActivity activity = Start.launch();
        click(withText(activity.getWindow().getDecorView(), "+"));
        // The example has 14 notes, so the new note is at index 14. It gets tempo "1" and
        // fingering "1" by default.
        assertEquals(15, flow(activity).getChildCount());
        assertShows(part(activity, 14, 0), "1", R.drawable.beat_1);
        assertShows(part(activity, 14, 1), "1", R.drawable.naf1);
    }

    @Test
    public void tempoChooserSetsFreeTempos() {
        MainActivity activity = Start.launch();
        ImageButton tempo = part(activity, 0, 0);
        // The tags, view ids and drawables are parallel arrays: entry i of each belongs to the
        // same tempo.
        String[] tags = {"4", "2", "1", "1_2", "1_4"};
        int[] ids = {R.id.beat_4, R.id.beat_2, R.id.beat_1, R.id.beat_1_2, R.id.beat_1_4};
        int[] drawables = {R.drawable.beat_4, R.drawable.beat_2, R.drawable.beat_1, R.drawable.beat_1_2, R.drawable.beat_1_4};
        for (int i = 0; i < tags.length; i++) {
            click(tempo);
            // Each click opens a new chooser, and the newest dialog is the one just opened.
            Dialog chooser = ShadowDialog.getLatestDialog();
            click(chooser.findViewById(ids[i]));
            assertShows(tempo, tags[i], drawables[i]);
            assertFalse(chooser.isShowing());
        }
    }

    @Test
    public void premiumTemposNeedAPurchase() {
        MainActivity activity = Start.launch();
        ImageButton tempo = part(activity, 0, 0);
        // None of these is free. The tempo must stay at the first example note's "1_2".
        for (int id : new int[] {R.id.beat_6, R.id.beat_3, R.id.beat_3_2, R.id.beat_3_4, R.id.beat_3_8}) {
            click(tempo);
            Dialog chooser = ShadowDialog.getLatestDialog();
            // Reset so that only a toast from this click can satisfy the check below.
            ShadowToast.reset();
            click(chooser.findViewById(id));
            assertEquals("In-app purchase required!", ShadowToast.getTextOfLatestToast());
            assertShows(tempo, "1_2", R.drawable.beat_1_2);
            // A refused choice leaves the chooser open, so the test dismisses it before the next
            // round opens a new one.
            assertTrue(chooser.isShowing());
            chooser.dismiss();
        }
    }

    @Test
    public void fluteChooserSetsEachFingering() {
        MainActivity activity = Start.launch();
        ImageButton naf = part(activity, 0, 1);
        for (int n = 1; n <= 17; n++) {
            click(naf);
            Dialog chooser = ShadowDialog.getLatestDialog();
            // The ids and drawables naf1 to naf17 are found by name, so each fingering's view and
            // image must follow that naming.
            click(chooser.findViewById(activity.getResources().getIdentifier("naf" + n, "id", activity.getPackageName())));
            assertShows(naf, "" + n, activity.getResources().getIdentifier("naf" + n, "drawable", activity.getPackageName()));
            assertFalse(chooser.isShowing());
        }
    }

    @Test
    public void longPressesDeleteAndInsertNotes() {
        MainActivity activity = Start.launch();
        View second = flow(activity).getChildAt(1);
        // A long press on a tempo button deletes its note, so the former second note becomes the
        // first.
        part(activity, 0, 0).performLongClick();
        assertEquals(13, flow(activity).getChildCount());
        assertEquals(second, flow(activity).getChildAt(0));

        // A long press on a finger diagram inserts a default note after that note. The old third
        // note, with fingering "7", moves to index 3.
        part(activity, 1, 1).performLongClick();
        // Drains the main looper so that work posted by the long press, including the layout that
        // sets positions, has run.
        Start.idle();
        assertEquals(14, flow(activity).getChildCount());
        assertShows(part(activity, 2, 0), "1", R.drawable.beat_1);
        assertShows(part(activity, 2, 1), "1", R.drawable.naf1);
        assertShows(part(activity, 3, 1), "7", R.drawable.naf7);
        // The inserted note sits directly to the right of its neighbour, with no gap.
        assertEquals(flow(activity).getChildAt(1).getRight(), flow(activity).getChildAt(2).getLeft());
    }

    @Test
    public void clearAsksThenEmptiesThePhrase() {
        MainActivity activity = Start.launch();
        View clear = withText(activity.getWindow().getDecorView(), "Clear");
        click(clear);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete all notes?", shadowOf(alert).getMessage().toString());
        // The negative answer keeps all 14 notes.
        click(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(14, flow(activity).getChildCount());

        click(clear);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, flow(activity).getChildCount());
        // Clearing also hides the example checkbox, as unticking it does.
        assertEquals(View.GONE, activity.findViewById(R.id.example_checkBox).getVisibility());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        MainActivity activity = Start.launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The launch leaves the music stream at its maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) activity.findViewById(R.id.volume_seekBar)).setProgress(50);
        // The expected value assumes a 0 to 100 bar scaled to the stream maximum with integer
        // division. With a maximum of 15, 15 * 50 / 100 = 7.
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
