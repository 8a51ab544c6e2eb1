package app.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose subclasses read blocks; a single byte is read as a block of one.
 */
public abstract class BaseInputStream extends InputStream {
    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        // The mask keeps a 0xFF data byte (255) apart from -1, the end-of-stream value. A read of
        // 0 bytes is also treated as the end.
        return n > 0 ? b[0] & 0xFF : -1;
    }
}
