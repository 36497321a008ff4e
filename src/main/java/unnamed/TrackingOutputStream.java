/*
 * Wraps an output stream so that each write calls ProgressListener.notifyProgress once the bytes
 * have reached the target; flush and close pass straight through without a notification.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on to the target and tells the link of the activity after each write.
 */
final class TrackingOutputStream extends OutputStream {
    private final ProgressListener listener;
    private final OutputStream target;

    TrackingOutputStream(ProgressListener listener, OutputStream target) {
        this.listener = listener;
        this.target = target;
    }

    public void write(int b) throws IOException {
        target.write(b);
        // The notification comes only after target.write returns, so a write that throws reports
        // no activity.
        ProgressListener.notifyProgress(listener);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
        // An array write gives one notification, whatever len is.
        ProgressListener.notifyProgress(listener);
    }

    public void flush() throws IOException {
        target.flush();
    }

    public void close() throws IOException {
        target.close();
    }
}
