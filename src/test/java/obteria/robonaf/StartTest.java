/*
 * Checks what a first launch leaves behind: the sounds copied out of the raw resources into a
 * private folder, the 14-note example with its checkbox, and the ad banner. A second launch in the
 * same test shows that sounds already present are not copied again. A second test checks that
 * notes sit edge to edge within a row and wrap onto a new row with a 40 px gap.
 */
package obteria.robonaf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartCopiesTheSoundsAndShowsTheExample() throws Exception {
        MainActivity activity = Start.launch();
        File dir = new File(activity.getFilesDir(), "robonaffiles_v1");
        // One file is copied for each sound, 170 in all.
        assertEquals(170, dir.list().length);
        InputStream raw = activity.getResources().openRawResource(R.raw.wav10tempo6);
        // Each copy is byte for byte the same as its raw resource, saved under the resource name
        // plus ".data".
        assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(dir, "wav10tempo6.data").toPath()));
        assertEquals(14, ((FlowLayout) activity.findViewById(R.id.flow_layout)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.example_checkBox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // a second start, with every sound there, copies nothing again
        File sound = new File(dir, "wav1tempo1.data");
        // Only the file's presence counts: if the second launch rewrote it, its length would no
        // longer be zero.
        Files.write(sound.toPath(), new byte[0]);
        Start.launch();
        assertEquals(0, sound.length());
    }

    @Test
    public void notesWrapIntoRows() {
        FlowLayout flow = Start.launch().findViewById(R.id.flow_layout);
        View first = flow.getChildAt(0);
        int next = 1;
        // Walks along the first row, which shares the first note's top, and checks that each pair
        // of neighbours touches.
        while (flow.getChildAt(next).getTop() == first.getTop()) {
            View before = flow.getChildAt(next - 1);
            assertEquals(before.getRight(), flow.getChildAt(next).getLeft());
            next++;
        }
        View last = flow.getChildAt(next - 1);
        View wrapped = flow.getChildAt(next);
        assertTrue(next > 1);
        // The first note of the next row would have crossed the right edge had it stayed on the
        // first row.
        assertTrue(last.getRight() + wrapped.getWidth() > flow.getWidth());
        // A new row starts at the flow's left edge, which has no padding.
        assertEquals(0, wrapped.getLeft());
        // The next row starts 40 px below the first, the gap added below each row.
        assertEquals(first.getBottom() + 40, wrapped.getTop());
    }
}
