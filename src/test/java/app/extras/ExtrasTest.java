/*
 * Tests the keyed extras. A put on an existing key overwrites, a missing key reads as null, and a
 * null key throws. MutableExtras(initial) copies the entries, so later puts on either object do
 * not reach the other. EmptyExtras answers null for any key it is asked.
 */
package app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ExtrasTest {

    /**
     * Two separate anonymous instances serve as two distinct keys.
     */
    private static final Extras.ExtrasKey KEY = new Extras.ExtrasKey() { };
    private static final Extras.ExtrasKey OTHER = new Extras.ExtrasKey() { };

    @Test
    public void putThenGetByKey() {
        MutableExtras extras = new MutableExtras();
        extras.put(KEY, "one");
        extras.put(KEY, "two");
        assertEquals("two", extras.get(KEY));
        assertNull(extras.get(OTHER));
        assertThrows(NullPointerException.class, () -> extras.get(null));
    }

    @Test
    public void copyOfInitialExtrasIsIndependent() {
        MutableExtras initial = new MutableExtras();
        initial.put(KEY, "one");
        MutableExtras copy = new MutableExtras(initial);
        initial.put(KEY, "changed");
        copy.put(OTHER, "only in copy");

        assertEquals("one", copy.get(KEY));
        assertNull(initial.get(OTHER));
        // Bit 0 of the default-arguments mask starts from the empty extras instead.
        assertNull(new MutableExtras(initial, 1, null).get(KEY));
        // With mask 0 the given extras are copied, so the value put after the first copy is the
        // one seen.
        assertEquals("changed", new MutableExtras(initial, 0, null).get(KEY));
    }

    @Test
    public void emptyExtrasAnswerNull() {
        assertNull(Extras.EmptyExtras.INSTANCE.get(KEY));
    }
}
