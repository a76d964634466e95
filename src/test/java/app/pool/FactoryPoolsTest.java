/*
 * Tests pools from FactoryPools. create(2, factory) builds new items through the factory when
 * empty and hands back released items. Poolable items carry a PoolState whose released flag
 * follows release and acquire. The default pool hands out lists that come back empty. created
 * counts factory calls, so reuse shows up as an unchanged count.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    static final class Item implements FactoryPools.Poolable {
        final PoolState state = new PoolState();

        @Override
        public PoolState getPoolState() {
            return state;
        }
    }

    private int created;

    private Pools.Pool itemPool() {
        return FactoryPools.create(2, () -> {
            created++;
            return new Item();
        });
    }

    @Test
    public void acquireCreatesWhenEmptyAndReusesReleased() {
        Pools.Pool pool = itemPool();
        Object first = pool.acquire();
        Object second = pool.acquire();
        assertNotSame(first, second);
        // Two acquires on an empty pool mean two factory calls. Releasing and acquiring again
        // returns the same object, and the count stays at 2.
        assertEquals(2, created);

        assertTrue(pool.release(first));
        assertSame(first, pool.acquire());
        assertEquals(2, created);
    }

    @Test
    public void poolableCarriesReleasedState() {
        Pools.Pool pool = itemPool();
        Item item = (Item) pool.acquire();
        assertFalse(item.state.isReleased());
        pool.release(item);
        assertTrue(item.state.isReleased());
        pool.acquire();
        assertFalse(item.state.isReleased());
    }

    @Test
    public void listComesBackEmpty() {
        Pools.Pool pool = FactoryPools.createDefaultPool();
        List list = (List) pool.acquire();
        // "x" is added before release, so finding the same list empty on the next acquire shows
        // the pool clears it.
        list.add("x");
        pool.release(list);
        List again = (List) pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
