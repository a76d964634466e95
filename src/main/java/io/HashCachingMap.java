package io;

/**
 * Caches hashCode. Every mutator shown resets the cache to 0, so the next call recomputes it.
 */
public final class HashCachingMap extends q.a_2 {
    private int hash;


    @Override
    public void clear() {
        this.hash = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // 0 means not computed, so a map whose real hash is 0 is recomputed on every call.
        if (hash == 0 ) {
            int superHash = super.hashCode();
            this.hash = superHash;
            return superHash;
        }
        return hash ;
    }

    @Override
    public void k(q.h_2 map) {
        this.hash = 0;
        super.k(map);
    }

    @Override
    public Object l(int i) {
        this.hash = 0;
        return super.l(i);
    }

    @Override
    public Object m(int i, Object value) {
        this.hash = 0;
        return super.m(i, value);
    }

    @Override
    public Object put(Object key, Object value) {
        this.hash = 0;
       return super.put(key, value);
    }
}
