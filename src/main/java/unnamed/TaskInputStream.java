package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads from a source while the task runs; once the task is cancelled every read throws an
 * InterruptedIOException.
 */
public class TaskInputStream extends InputStream {
    private final InputStream source;
    private final Navigator task;

    public TaskInputStream(InputStream source, Navigator task) {
        this.source = source;
        this.task = task;
    }

    private void check() throws InterruptedIOException {
        if (task.isCancelled()) {
            throw new InterruptedIOException();
        }
    }

    public int read() throws IOException {
        check();
        return source.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        check();
        return source.read(b, off, len);
    }

    public void close() throws IOException {
        source.close();
    }
}
