/*
 * Runs the voice test twice, then checks the volume keys on the route screen. The first run
 * confirms the sound settings and polls the screen for captions until the media stub has written
 * 17 lines to media/played.txt. It then checks that each line holds the expected first clip after
 * v192 and that the captions came in the order of their resource ids. The second run is cancelled
 * as soon as a caption appears, and the test checks that no clip is recorded after that. The field
 * played must be set before played() or confirmSoundSettings() is called.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The voice test, started by confirming the sound settings: its samples play in order with their
 * captions, and Cancel stops it.
 */
public class VoiceTestTest {
    /** The first clip of each sample after the turn sound (v192), in the order queued. */
    private static final String[] FIRST_CLIPS = {"v010", "v009", "v008", "v020", "v024", "v010",
        "v011", "v024", "v071", "v068", "v069", "v065", "v071", "v065", "v008", "v025", "v021"};

    /**
     * Points at media/played.txt in this test's temporary directory; played() reads it.
     */
    private File played;

    @Test
    public void samplesPlayInOrderAndCancelStopsThem() throws Exception {
        File dir = Files.createTempDirectory("voice").toFile();
        // The stubs write their records under this property's directory, so a fresh directory
        // keeps lines from earlier runs from being counted.
        System.setProperty("standin.dir", dir.getPath());
        played = new File(dir, "media/played.txt");
        Emulator.startServer();
        Emulator.startToMenu();
        Emulator.key(57);
        Emulator.choose(522);

        List<String> captions = confirmSoundSettings();
        Emulator.waitForTitle(522);
        List<String> lines = played();
        // One line per sample, so 17 lines means every queued sample was played once.
        assertEquals(17, lines.size());
        for (int i = 0; i < 17; i++) {
            assertTrue(lines.get(i), lines.get(i).startsWith("audio/mp3 "));
            assertTrue(lines.get(i), lines.get(i).contains("MPG/3 v192 " + FIRST_CLIPS[i] + " "));
        }
        // Captions must follow this order. For each caption, next is the offset in this string of
        // the id whose resource text equals it. For example, the text of 586 gives 0 and the text
        // of 597 gives 8, which is larger, so that order passes. A caption that matches no id
        // leaves next at -1 and fails.
        String order = "586 596 597 598 599 600 601 602 603 587 588 589 590 591 592 593 595";
        int at = -1;
        for (String caption : captions) {
            int next = -1;
            for (String id : order.split(" ")) {
                next = caption.equals(Resources.getString(Integer.parseInt(id))) ? order.indexOf(id) : next;
            }
            assertTrue(caption + " out of order in " + captions, next > at);
            at = next;
        }
        // At least two captions must be seen, or the order check above proves nothing.
        assertTrue(captions.toString(), captions.size() >= 2);

        Emulator.choose(523);
        Emulator.waitForTitle(732);
        Emulator.press(810);
        waitForCaption();
        Emulator.press(317);
        Emulator.waitForTitle(522);
        // The count taken right after Cancel must stay the same 1.5 s later, so playback has
        // stopped.
        int count = played().size();
        Thread.sleep(1500);
        assertEquals(count, played().size());
        // Fewer than 34 lines (two full runs of 17) means the cancelled run did not play all its
        // samples.
        assertTrue("played " + count, count < 34);

        // The route screen's volume keys (device codes -36, -37) step the stored volume by 10
        // within 0..100.
        Emulator.press(298);
        Emulator.waitForTitle(487);
        Emulator.press(298);
        Emulator.waitFor(GridMenu.class);
        Emulator.key(49);
        Emulator.choose(178);
        Emulator.waitFor(GameCanvas.class);
        Emulator.key(-36);
        assertVolume(90);
        Emulator.key(-36);
        Emulator.key(-36);
        assertVolume(100);
        Emulator.key(-37);
        assertVolume(90);
    }

    private static void assertVolume(long expected) throws Exception {
        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        long end = System.currentTimeMillis() + 2000;
        // Polls because the key press is handled by the emulator asynchronously. The default of -1
        // never equals the volumes asserted here, so a missing key keeps the loop waiting until
        // the 2-second limit.
        while (prefs.getLong("sound.volume", -1) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, prefs.getLong("sound.volume", -1));
    }

    /** Confirms the sound settings and collects the captions the voice test shows. */
    private List<String> confirmSoundSettings() throws Exception {
        Emulator.waitForTitle(522);
        Emulator.choose(523);
        Emulator.waitForTitle(732);
        Emulator.press(810);
        List<String> captions = new ArrayList<String>();
        long end = System.currentTimeMillis() + Emulator.WAIT;
        // Ends once all 17 clips are recorded or the wait runs out. Polling every 5 ms catches
        // captions that are shown only briefly.
        while (played().size() < 17 && System.currentTimeMillis() < end) {
            String caption = caption();
            if (caption != null && !captions.contains(caption)) {
                captions.add(caption);
            }
            Thread.sleep(5);
        }
        return captions;
    }

    private void waitForCaption() throws Exception {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (caption() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** The voice test's caption, if its progress form is shown. */
    private static String caption() {
        Object d = Emulator.current();
        if (d instanceof Form && ((Form) d).size() > 0) {
            String label = ((Form) d).get(0).getLabel();
            // && binds tighter than ||, so the label is returned when it is non-null and starts
            // with "Testing voice", or when it equals the finished text. Any other label gives
            // null.
            return label != null && label.startsWith("Testing voice") || "Voice test finished".equals(label) ? label : null;
        }
        return null;
    }

    private List<String> played() throws Exception {
        // With no file yet, the count is 0, so the polling loops above start from an empty record.
        return played.exists() ? Files.readAllLines(played.toPath()) : new ArrayList<String>();
    }
}
