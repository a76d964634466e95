// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): the
// registry of client flags, read by key (ht.ta).
package flags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlagRegistry {
    private static final FlagRegistry INSTANCE = new FlagRegistry();

    private final Map<Object, Boolean> values = new ConcurrentHashMap<>();

    private FlagRegistry() {
    }

    public static FlagRegistry getInstance() {
        return INSTANCE;
    }

    /** The flag's value; false unless a test set it. */
    public Object a(Object key) {
        return values.getOrDefault(key, false);
    }

    /** Test-only: nothing in src/main calls it. */
    public void set(Object key, boolean value) {
        values.put(key, value);
    }
}
