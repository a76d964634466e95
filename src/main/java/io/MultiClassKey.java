/*
 * A composite key of up to three classes; set lets one instance be reused for lookups. equals and
 * hashCode read first and second without null checks, while third may be null and then adds 0 to
 * the hash.
 */
package io;

public class MultiClassKey {
        private Class first;
        private Class second;
        private Class third;

        public MultiClassKey() {
        }

        public MultiClassKey(Class first, Class second, Class third) {
            this.set(first, second, third);
        }


        /**
         * Reassigns all three fields; changing a key already stored in a hash map would change its
         * hash and strand the entry.
         */
        public void set(Class first, Class second, Class third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MultiClassKey that = (MultiClassKey) o;
            // A key built with the no-argument constructor needs set called before it is compared.
            if (!first.equals(that.first)) return false;
            if (!second.equals(that.second)) return false;
            return Util.bothNullOrEqual(third, that.third);
        }

        @Override
        public int hashCode() {
            int result = first.hashCode();
            result = 31 * result + second.hashCode();
            result = 31 * result + (third != null ? third.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // The text leaves out third.
            return "MultiClassKey{" +
                    "first=" + first +
                    ", second=" + second +
                    '}';
        }
    }
