package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The rules the voice prompts rest on: urgent prompts replace queued turn prompts, the hands-free
 * prefix, mute, the 10-second cut-off and the volume that rises with speed.
 */
public class SoundPlayerRulesTest {
    private File played;

    @Test
    public void queuesPrefixMuteCutOffAndVolume() throws Exception {
        File dir = Files.createTempDirectory("sound").toFile();
        System.setProperty("standin.dir", dir.getPath());
        played = new File(dir, "media/played.txt");
        Emulator.startToMenu();
        App.getInstance().prepareAudio();
        SoundPlayer sp = App.getInstance().getSoundPlayer();

        // While the worker waits to start the first prompt, a turn prompt (code 3) and another
        // (code 30) are queued; the urgent one (code 9) drops the turn and goes first.
        synchronized (sp.playerLock) {
            sp.enqueue(prompt(31), 1);
            Thread.sleep(500);
            sp.enqueue(prompt(3), 1);
            sp.enqueue(prompt(30), 2);
            sp.replaceQueue(prompt(9));
        }
        waitForLines(3);
        assertEquals("[v031, v009, v030]", firstClips().toString());

        sp.setHandsFree(true);
        sp.enqueue(prompt(12), 0);
        waitForLines(4);
        assertTrue(lines().get(3), lines().get(3).contains("MPG/3 v193 v192 v012 v194"));
        sp.setHandsFree(false);

        SoundPlayer.toggleMute();
        sp.enqueue(prompt(13), 0);
        SoundPlayer.toggleMute();
        sp.enqueue(prompt(14), 0);
        waitForLines(5);
        Thread.sleep(300);
        assertEquals("[v031, v009, v030, v012, v014]", firstClips().toString());

        // A sound playing for more than 10 s is cut off by the next prompt; a shorter one is not.
        // The lock keeps the worker from starting the new prompt before the check.
        Player shortOne = playing(sp, 5000);
        synchronized (sp.playerLock) {
            sp.enqueue(prompt(15), 0);
        }
        assertEquals(Player.STARTED, shortOne.getState());
        Player longOne = playing(sp, 11000);
        synchronized (sp.playerLock) {
            sp.enqueue(prompt(16), 0);
        }
        assertEquals(Player.CLOSED, longOne.getState());

        // Level 2 allows 40 points more than 50 %, half of them at half the speed factor; at 70 %
        // level 3 is capped at 100. Standing still adds nothing.
        sp.setVolumePercent(50);
        sp.setVolumeLevel(2);
        assertEquals(20, sp.scaledVolume(0.5));
        assertEquals(50, sp.computeVolume());
        sp.setVolumePercent(70);
        sp.setVolumeLevel(5);
        assertEquals(30, sp.scaledVolume(1.0));
        assertEquals(0, sp.setVolumeLevel(-1));
        assertEquals(0, sp.scaledVolume(1.0));
        assertEquals(100, sp.setVolumePercent(130));
    }

    /** Publishes a player that never ends as the one playing since ago ms. */
    private static Player playing(SoundPlayer sp, long ago) throws Exception {
        Player p = Manager.createPlayer(new PipedInputStream(new PipedOutputStream()), "audio/mp3");
        p.addPlayerListener(sp);
        p.start();
        synchronized (sp.playerLock) {
            sp.player = p;
            sp.playStartTime = System.currentTimeMillis() - ago;
        }
        return p;
    }

    private static SoundRequest prompt(int code) {
        return new SoundRequest(new SoundPhrase((byte) code));
    }

    private List<String> lines() throws Exception {
        return played.exists() ? Files.readAllLines(played.toPath()) : new ArrayList<String>();
    }

    /** The clip after the turn sound of each prompt played. */
    private List<String> firstClips() throws Exception {
        List<String> clips = new ArrayList<String>();
        for (String line : lines()) {
            String rest = line.substring(line.indexOf("v192 ") + 5);
            clips.add(rest.substring(0, 4));
        }
        return clips;
    }

    private void waitForLines(int n) throws Exception {
        long end = System.currentTimeMillis() + Emulator.WAIT;
        while (lines().size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(n, lines().size());
    }
}
