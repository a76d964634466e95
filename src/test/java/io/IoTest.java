/*
 * Unit tests for the io helpers, each checked against plain JDK behaviour: a stream that must
 * deliver a declared byte count, a pooled stream that records the exception its source threw, a
 * stream capped by its mark limit, a key built from two or three classes, and a map that caches
 * its hash code. Streams come from bytes(n), and the map test compares against a HashMap fed the
 * same changes.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.collection.SimpleArrayMap;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IoTest {

    /**
     * Yields the values 0 to n-1. The byte cast wraps above 127 (200 gives -56), but these tests
     * use at most 10.
     */
    private static InputStream bytes(int n) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) data[i] = (byte) i;
        return new ByteArrayInputStream(data);
    }

    // ContentLengthInputStream

    @Test
    public void shortStreamThrowsAtItsEnd() throws IOException {
        // Declares 5 bytes over a source of 3: the first read still returns the 3, and hitting the
        // end 2 bytes short must throw rather than give -1.
        InputStream in = ContentLengthInputStream.obtain(bytes(3), 5);
        assertEquals(3, in.read(new byte[8]));
        assertThrows(IOException.class, in::read);
    }

    @Test
    public void fullStreamEndsNormally() throws IOException {
        // Declared length equals the source length, so the end is reported the usual way.
        InputStream in = ContentLengthInputStream.obtain(bytes(3), 3);
        assertEquals(3, in.read(new byte[8]));
        assertEquals(-1, in.read());
    }

    // ExceptionPassingInputStream

    @Test
    public void remembersExceptionAndIsReusedAfterRelease() throws IOException {
        IOException failure = new IOException("broken");
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }
        };
        ExceptionPassingInputStream first = ExceptionPassingInputStream.obtain(broken);
        // The very same exception object is rethrown and kept for getException.
        assertSame(failure, assertThrows(IOException.class, first::read));
        assertSame(failure, first.getException());

        // After release, obtain hands back the same pooled instance, cleared of the old exception
        // and reading the new source (its byte 0).
        first.release();
        ExceptionPassingInputStream second = ExceptionPassingInputStream.obtain(bytes(1));
        assertSame(first, second);
        assertNull(second.getException());
        assertEquals(0, second.read());
    }

    // LimitedInputStream

    @Test
    public void readsStopAtMarkLimitAndResetClearsIt() throws IOException {
        LimitedInputStream in = new LimitedInputStream(bytes(10));
        // With a limit of 3, an 8-byte read returns 3, further reads give -1 and skip gives 0.
        in.mark(3);
        assertEquals(3, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read());
        assertEquals(0, in.skip(4));

        // Reset rewinds to the mark at 0 and lifts the cap, so all ten bytes come back in order.
        in.reset();
        byte[] all = new byte[10];
        assertEquals(10, in.read(all, 0, 10));
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, all);
    }

    // MultiClassKey

    @Test
    public void keyEqualityWithOptionalThirdClass() {
        // A null third class is allowed; equal keys must also share a hash code.
        MultiClassKey two = new MultiClassKey(String.class, Integer.class, null);
        assertEquals(two, new MultiClassKey(String.class, Integer.class, null));
        assertEquals(two.hashCode(), new MultiClassKey(String.class, Integer.class, null).hashCode());

        MultiClassKey three = new MultiClassKey(String.class, Integer.class, Long.class);
        assertNotEquals(two, three);
        assertEquals(three, new MultiClassKey(String.class, Integer.class, Long.class));
        // Class order counts: (Integer, String) differs from (String, Integer).
        assertNotEquals(new MultiClassKey(Integer.class, String.class, null), two);
    }

    // HashCachingMap

    @Test
    public void cachedHashIsResetByEveryChange() {
        // A Map hash code is fixed by its entries, so a HashMap with the same entries gives the
        // expected value. Each change below (overwrite, setValueAt, putAll, removeAt, clear) must
        // drop the cached hash, or a stale value would fail the comparison.
        HashCachingMap map = new HashCachingMap();
        Map<Object, Object> expected = new HashMap<>();

        map.put("a", 1);
        expected.put("a", 1);
        assertEquals(expected.hashCode(), map.hashCode());

        map.put("a", 2);
        expected.put("a", 2);
        assertEquals(expected.hashCode(), map.hashCode());

        map.setValueAt(map.indexOfKey("a"), 3);
        expected.put("a", 3);
        assertEquals(expected.hashCode(), map.hashCode());

        SimpleArrayMap<Object, Object> more = new SimpleArrayMap<>();
        more.put("b", 4);
        map.putAll(more);
        expected.put("b", 4);
        assertEquals(expected.hashCode(), map.hashCode());

        map.removeAt(map.indexOfKey("a"));
        expected.remove("a");
        assertEquals(expected.hashCode(), map.hashCode());

        map.clear();
        // An empty map hashes to 0.
        assertEquals(0, map.hashCode());
        assertTrue(map.isEmpty());
        assertFalse(map.containsKey("b"));
    }
}
