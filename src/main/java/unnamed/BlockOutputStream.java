/*
 * Collects written bytes in a 10240-byte buffer. Each time it fills or flush is called, the
 * buffered bytes go through cipher.process as one block and the result is written to the target.
 * Block boundaries therefore follow buffer fills and explicit flushes. close sets the closed flag
 * before flushing, so that flush also closes the target.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

class BlockOutputStream extends OutputStream {
	private final PayloadCipher cipher;
	private final OutputStream target;
	private final byte[] buffer;
	private int count;
	private volatile boolean closed;

	BlockOutputStream(PayloadCipher cipher, OutputStream target) {
		this.cipher = cipher;
		this.target = target;
		buffer = new byte[10240];
	}

	public final void write(byte[] b, int off, int len) throws IOException {
      // The OR is negative when off or len is negative, when off+len overflows, or when the range
      // runs past b.length.
      if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
          throw new IndexOutOfBoundsException();
      while (len > 0) {
    	  int d = Math.min(buffer.length - count, len);
    	  System.arraycopy(b, off, buffer, count, d);
    	  off += d;
    	  len -= d;
    	  count += d;
    	  if (count == buffer.length) {
    		  flush();
    	  }
      }
	}

	public final void write(int b) throws IOException {
		buffer[count++] = (byte)b;
		if (count == buffer.length) {
			flush();
		}
	}

	/** Writes what is buffered and closes the target. */
	public final void close() throws IOException {
		closed = true;
		flush();
	}
	
	public final synchronized void flush() throws IOException {
		if (count > 0) {
			ResourceReader.write(cipher.process(buffer, 0, count), target);
			target.flush();
			count = 0;
		}
		if (closed) {
			target.close();
		}
	}
}
