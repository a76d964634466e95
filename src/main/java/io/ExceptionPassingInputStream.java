/*
 * Wraps a stream and records the IOException that any read or skip throws, so code holding the
 * stream can check afterwards through getException whether reading failed. Instances are pooled:
 * obtain reuses one from the shared queue or creates one, and release clears its state and returns
 * it to the queue. After release the former holder must stop using the instance, since obtain may
 * hand it to another caller.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class ExceptionPassingInputStream extends InputStream {
    /**
     * Shared across threads; every access synchronizes on the queue itself.
     */
    private static final Queue POOL =  Util.createQueue(0);
    private InputStream wrapped;
    /**
     * Most recent IOException from read or skip; null until one occurs, and null again after
     * release.
     */
    private IOException exception;

    ExceptionPassingInputStream() {
    }


    public static ExceptionPassingInputStream obtain(InputStream wrapped) {
        ExceptionPassingInputStream result;
        synchronized (POOL) {
            // poll returns null on an empty pool, which leads to a new instance below.
            result = (ExceptionPassingInputStream) POOL.poll();
        }
        if (result == null) {
            result = new ExceptionPassingInputStream();
        }
        result.setWrapped(wrapped);
        return result;
    }

    public IOException getException() {
        return exception;
    }

    /**
     * available, close, mark and reset only delegate; an IOException from them is not recorded.
     */
    @Override
    public int available() throws IOException {
        return wrapped.available();
    }


    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    /**
     * Both fields are cleared before offering, so a pooled instance keeps no reference to its old
     * stream or error; the wrapped stream is not closed here.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    void setWrapped(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            // The exception is stored and then rethrown, so the caller still sees the failure
            // directly.
            return wrapped.read();
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

}
