/*
 * Wraps an InputStream and notifies a ProgressListener after every underlying read call, including
 * the one that reaches end of stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends InputStream {
	private final InputStream source;
	private final ProgressListener listener;
	
	public ProgressInputStream(ProgressListener listener, InputStream source) {
        this.listener = listener;
        this.source = source;
    }

    public int read() throws IOException {
        final int result = source.read();
        ProgressListener.notifyProgress(listener);
        return result;
    }

    public int read(byte[] b, int offset, int length) throws IOException {
        int totalBytesRead = 0;
        final int chunkSize = 4 * 1024;
        int bytesRead;

        // Reads in chunks of at most 4 KB until length is filled or the stream ends; from a source
        // that fills each chunk, 10000 bytes take reads of 4096, 4096 and 1808. At end of stream
        // the bytes already read are returned, and -1 only when there are none; a length of 0
        // returns 0 without reading.
        while (length > 0) {
            bytesRead = source.read(b, offset, Math.min(chunkSize, length));
            ProgressListener.notifyProgress(listener);

            if (bytesRead == -1) {
                return totalBytesRead > 0 ? totalBytesRead : -1;
            } else {
            	totalBytesRead += bytesRead;
            	offset += bytesRead;
            	length -= bytesRead;
            }
        }

        return totalBytesRead;
    }

    public void close() throws IOException {
         source.close();
    }

    public int available() throws IOException {
        return source.available();
    }
}
