package app.extras;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for keyed extra values: the map lives here, and each subclass decides what get returns.
 */
abstract public class Extras {

    /**
     * Insertion-ordered. getExtras hands out this map itself, so callers' changes show up here.
     */
    private final Map extras = new LinkedHashMap<>();

    public final Map getExtras () {
        return this.extras;
    }

    public static final class EmptyExtras extends Extras {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {

        }

        @Override
        public Object get(Extras.ExtrasKey key) {
            // Always answers null, whatever the key.
            Intrinsics.checkNotNullParameter(key, "key");
            return null;
        }
    }

    public interface ExtrasKey {
    }


    public abstract Object get(Extras.ExtrasKey key);

}
