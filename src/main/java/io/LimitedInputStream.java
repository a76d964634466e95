/*
 * Caps how far a reader can go after mark, so it never reads past the mark's read limit and a
 * later reset stays valid. mark stores the limit, and each read and skip is clamped to what is
 * left and subtracts what it used. reset lifts the cap again.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    // Integer.MIN_VALUE means no mark is set
    private int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns -1 once the budget is spent, the remaining budget when the request is larger, and
     * otherwise the request unchanged. Example: after mark(10) and a 7-byte read, limit is 3, so a
     * request for 8 becomes 3, and after those 3 bytes this returns -1.
     */
    private long clampToLimit(long n) {
        if (limit == 0) {
            return -1;
        } else if (limit != Integer.MIN_VALUE && n > limit) {
            return limit;
        }
        return n;
    }

    /**
     * A result of -1 means end of stream and uses no budget.
     */
    private void updateLimit(long n) {
        if (limit != Integer.MIN_VALUE && n != -1) {
            limit -= (int) n;
        }
    }

    @Override
    public int available() throws IOException {
        // While a mark is set, never reports more than the remaining budget.
        return limit == Integer.MIN_VALUE ? super.available() : Math.min(limit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        limit = readLimit;
    }

    @Override
    public int read() throws IOException {
        // With no budget left, a single-byte read reports end of stream without touching the
        // wrapped stream.
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int result = super.read();
        updateLimit(1);
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = clampToLimit(byteCount);
        if (byteCount == -1) {
            // skip reports 0 rather than -1 when the budget is spent, because skip returns a
            // count.
            return 0;
        }
        long skipped = super.skip(byteCount);
        updateLimit(skipped);
        return skipped;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        byteCount = (int) clampToLimit(byteCount);
        if (byteCount == -1) {
            return -1;
        }
        int result = super.read(buffer, byteOffset, byteCount);
        updateLimit(result);
        return result;
    }

}
