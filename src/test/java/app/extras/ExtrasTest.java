package app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ExtrasTest {

    private static final Extras.ExtrasKey KEY = new Extras.ExtrasKey() { };
    private static final Extras.ExtrasKey OTHER = new Extras.ExtrasKey() { };

    @Test
    public void putThenGetByKey() {
        MutableExtras extras = new MutableExtras();
        extras.put2(KEY, "one");
        extras.put2(KEY, "two");
        assertEquals("two", extras.get2(KEY));
        assertNull(extras.get2(OTHER));
        assertThrows(NullPointerException.class, () -> extras.get2(null));
    }

    @Test
    public void copyOfInitialExtrasIsIndependent() {
        MutableExtras initial = new MutableExtras();
        initial.put2(KEY, "one");
        MutableExtras copy = new MutableExtras(initial);
        initial.put2(KEY, "changed");
        copy.put2(OTHER, "only in copy");

        assertEquals("one", copy.get2(KEY));
        assertNull(initial.get2(OTHER));
        // Bit 0 of the default-arguments mask starts from the empty extras instead.
        assertNull(new MutableExtras(initial, 1, null).get2(KEY));
        assertEquals("changed", new MutableExtras(initial, 0, null).get2(KEY));
    }

    @Test
    public void emptyExtrasAnswerNull() {
        assertNull(Extras.EmptyExtras.INSTANCE.get2(KEY));
    }
}
