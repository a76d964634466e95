package io;

import java.util.ArrayDeque;
import java.util.Queue;

// The small helper the io classes call: a queue for the stream pool and a
// null-safe equality check.
public final class Util {

    public static Queue createQueue(int size) {
        return new ArrayDeque(size);
    }

    public static boolean bothNullOrEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
