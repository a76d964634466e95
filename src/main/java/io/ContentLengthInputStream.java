/*
 * Wraps a stream and counts the bytes read, so a stream that ends before the expected content
 * length fails with an IOException instead of a silent short read. Every read passes its result
 * through onBytesRead, which adds the count and checks for a shortfall at end of stream.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends FilterInputStream {
    private final long expectedLength;

    private int bytesRead;

    private ContentLengthInputStream( InputStream in, long contentLength) {
        super(in);
        this.expectedLength = contentLength;
    }


    /**
     * Example: expected 100 and 60 read; a -1 then gives 100 - 60 > 0, so this throws. Reading
     * past the expected length is not treated as an error.
     */
    private int onBytesRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException(
                    "Failed to read all expected data" + ", expected: "
                            + expectedLength + ", but read: " + bytesRead);
        }
        return read;
    }


    public static InputStream obtain(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the bytes still expected when that exceeds what the wrapped stream says is
        // ready.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // Maps the single-byte result to a count of 1 or -1, so the same check applies.
        onBytesRead(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read, where counting happens.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return onBytesRead(super.read(buffer, byteOffset, byteCount));
    }
}
