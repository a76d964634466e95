/*
 * Mutable form of Extras: construction copies every entry of another Extras into this object's own
 * map. After that, get reads the map and put writes it, keyed by ExtrasKey.
 */
package app.extras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends Extras {
    @Override
    public Object get(Extras.ExtrasKey key) {

        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null both for an absent key and for a key stored with a null value.
        return this.getExtras().get(key);
    }

    public final void put(Extras.ExtrasKey key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.getExtras().put(key, value);
    }

    public MutableExtras(Extras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries once, so later puts here or on the source never reach the other map.
        this.getExtras().putAll(initialExtras.getExtras());
    }

    // Default-arguments constructor: bit 0 of the mask selects the empty extras.
    public MutableExtras(Extras initialExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Extras.EmptyExtras.INSTANCE : initialExtras);
    }

    public MutableExtras() {
        this(Extras.EmptyExtras.INSTANCE);
    }
}
