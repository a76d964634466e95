/*
 * An ArrayMap that caches its hashCode and drops the cache in each overridden mutation: clear,
 * put, putAll, removeAt and setValueAt.
 */
package io;

public final class HashCachingMap extends androidx.collection.ArrayMap {
    private int hash;


    @Override
    public void clear() {
        this.hash = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // 0 marks an empty cache, so a map whose real hash is 0, such as an empty map, recomputes
        // it on every call.
        if (hash == 0 ) {
            int superHash = super.hashCode();
            this.hash = superHash;
            return superHash;
        }
        return hash ;
    }

    @Override
    public void putAll(androidx.collection.SimpleArrayMap map) {
        this.hash = 0;
        super.putAll(map);
    }

    @Override
    public Object removeAt(int i) {
        this.hash = 0;
        return super.removeAt(i);
    }

    @Override
    public Object setValueAt(int i, Object value) {
        this.hash = 0;
        return super.setValueAt(i, value);
    }

    @Override
    public Object put(Object key, Object value) {
        this.hash = 0;
       return super.put(key, value);
    }
}
