package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * ResponseTask, which no job starts: its request 125 to the server stand-in returns a chunk.
 */
public class ResponseTaskTest {
    @Test
    public void theServerAnswersWithAChunk() throws Exception {
        System.setProperty("standin.dir", Files.createTempDirectory("response").toString());
        Emulator.startServer();
        Emulator.startToMenu();
        ResponseTask task = new ResponseTask();
        assertTrue(App.getInstance().getUi().runTask(96, task));
        assertNotNull(task.getResponse());
    }
}
