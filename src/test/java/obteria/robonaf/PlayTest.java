/*
 * Robolectric tests of playback. MainActivity writes the phrase as PCM to an AudioTrack from
 * another thread, and ShadowAudioTrack's data listeners let the tests watch or hold those writes.
 * The listener registered before each test keeps only the first buffer written. The first test
 * compares that buffer against the raw float resources named in EXAMPLE, checking one sample at
 * the start of each sound. Other tests cover switching between Play and Stop, stopping on pause, a
 * quick replay that must end the first writer thread, an empty phrase, and the interstitial shown
 * on every third stop.
 */
package obteria.robonaf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static obteria.robonaf.Start.click;
import static obteria.robonaf.Start.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Raw resource names of the 14 example notes in playing order. Their converted audio is
     * expected back to back in one buffer.
     */
    static final String[] EXAMPLE = {"wav1tempo1_2", "wav4tempo3_2", "wav5tempo1_2", "wav7tempo3_2", "wav10tempo1_2",
            "wav7tempo3_2", "wav5tempo1_2", "wav4tempo3_2", "wav2tempo1_2", "wav4tempo3_2", "wav7tempo1_2",
            "wav5tempo3_2", "wav2tempo1_2", "wav4tempo3"};
    // the first bytes that reach an AudioTrack
    private final AtomicReference<byte[]> written = new AtomicReference<>();
    /**
     * compareAndSet from null keeps the first buffer only, so later writes cannot replace it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.compareAndSet(null, data);

    @Before
    public void listen() {
        // ShadowAudioTrack's listener list is static, so each test adds its listener here and
        // removes it afterwards.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void playWritesThePhraseAsPcmUntilStopped() throws IOException {
        MainActivity activity = Start.launch();
        Button play = activity.findViewById(R.id.play_button);
        click(play);
        assertEquals("Stop", play.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) play.getBackground()).getColor());
        // Polls for up to 1000 × 10 ms, about ten seconds, for the writer thread's first buffer.
        for (int i = 0; i < 1000 && written.get() == null; i++) {
            Start.sleep();
        }
        byte[] pcm = written.get();
        int start = 0;
        for (String sound : EXAMPLE) {
            byte[] floats = activity.getResources().openRawResource(
                    activity.getResources().getIdentifier(sound, "raw", activity.getPackageName())).readAllBytes();
            // ByteBuffer reads big-endian by default. getFloat(4) is the sound's second float, and
            // multiplying by 32767 turns it into a 16-bit sample. The nonzero check keeps silent
            // output from matching.
            short second = (short) (ByteBuffer.wrap(floats).getFloat(4) * 32767);
            assertTrue(second != 0);
            // The PCM is 16-bit little-endian, so sample two lies at bytes 2 and 3. The low byte
            // is masked to stay unsigned. For example, 0x34 then 0x12 gives 0x1234.
            assertEquals(second, (short) ((pcm[start + 2] & 0xff) | (pcm[start + 3] << 8)));
            // Each 4-byte float becomes a 2-byte sample. A sound stored in 8000 bytes therefore
            // takes 4000 bytes of PCM.
            start += floats.length / 2;
        }
        // The buffer ends exactly after the last sound, with nothing added.
        assertEquals(start, pcm.length);

        click(play);
        assertEquals("Play", play.getText().toString());
        // Stopping restores the green Play button.
        assertEquals(Color.rgb(124, 252, 0), ((ColorDrawable) play.getBackground()).getColor());

        // leaving the app stops it too
        click(play);
        // Pausing the activity stops playback without pressing Stop.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertEquals("Play", play.getText().toString());
    }

    @Test
    public void playingAgainRightAfterStopEndsTheFirstWriter() throws InterruptedException {
        MainActivity activity = Start.launch();
        Button play = activity.findViewById(R.id.play_button);
        // a real track's write blocks while the phrase sounds: hold the first writer there until Play is pressed again
        AtomicReference<Thread> firstWriter = new AtomicReference<>();
        CountDownLatch playedAgain = new CountDownLatch(1);
        // Only the first thread to write is held here, and later writes pass straight through. The
        // five-second wait stops a missed release from hanging the test.
        ShadowAudioTrack.OnAudioDataWrittenListener hold = (track, data, format) -> {
            try {
                if (firstWriter.compareAndSet(null, Thread.currentThread())) playedAgain.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
        ShadowAudioTrack.addAudioDataListener(hold);
        click(play);
        for (int i = 0; i < 1000 && firstWriter.get() == null; i++) {
            Start.sleep();
        }
        // Stop, then Play again, while the first writer is still blocked in its write.
        click(play);
        click(play);
        playedAgain.countDown();
        // Once released, the first writer must finish within two seconds instead of carrying on.
        firstWriter.get().join(2000);
        assertFalse(firstWriter.get().isAlive());
        // Stops the second playback before the hold listener is removed.
        click(play);
        ShadowAudioTrack.removeAudioDataListener(hold);
    }

    @Test
    public void anEmptyPhrasePlaysNothing() {
        MainActivity activity = Start.launch();
        // Clicking the checkbox empties the phrase.
        click(activity.findViewById(R.id.example_checkBox));
        Button play = activity.findViewById(R.id.play_button);
        click(play);
        assertEquals("Nothing to play! Please add a note.", ShadowToast.getTextOfLatestToast());
        assertEquals("Play", play.getText().toString());
        // Gives a writer thread time to write, had one wrongly started, before checking that
        // nothing arrived.
        Start.sleep();
        assertNull(written.get());
    }

    @Test
    public void everyThirdStopShowsAnInterstitial() {
        MainActivity activity = Start.launch();
        Button play = activity.findViewById(R.id.play_button);
        Dialog ad = null;
        // Two rounds check that the count starts over after an ad and that a new dialog is shown
        // each time.
        for (int round = 0; round < 2; round++) {
            for (int stop = 1; stop <= 3; stop++) {
                click(play);
                click(play);
                if (stop < 3) {
                    // After the first and second stops, the most recent dialog must be closed, so
                    // no ad has appeared early.
                    assertFalse(ShadowDialog.getLatestDialog().isShowing());
                }
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            // The ad dialog is recognised by a view showing the text "Ad".
            assertNotNull(withText(shown.getWindow().getDecorView(), "Ad"));
            assertNotSame(ad, shown);
            ad = shown;
            ad.dismiss();
            // Lets the callbacks from the dismissal run before the next round counts stops.
            Start.idle();
        }
    }
}
