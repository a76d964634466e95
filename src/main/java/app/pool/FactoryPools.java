/*
 * Builds object pools that wrap an androidx Pools.SynchronizedPool in ResettingPool. ResettingPool
 * creates an object through a Factory when the pool is empty and runs a Resetter on each object as
 * it is released. Objects that implement Poolable have their PoolState marked as released on
 * release and as not released on acquire. create gives a pool with no reset, while createListPool
 * and createDefaultPool give pools of ArrayLists that are cleared on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  private static final Resetter NOOP_RESETTER = new Resetter() {
    @SuppressWarnings("rawtypes")
    @Override
    public void reset(Object object) {
      // NOOP do nothing.
    }
  };

  private static Pools.Pool createPool(Pools.Pool pool,
                                                Factory factory) {
    return createPoolWith(pool, factory, getNoOpResetter());
  }

  private static Pools.Pool createPoolWith(Pools.Pool pool,
                                                Factory factory, Resetter resetter) {
    return new ResettingPool(pool, factory, resetter);
  }

  private static Resetter getNoOpResetter() {
    return NOOP_RESETTER;
  }

  /**
   * The size caps how many idle objects the pool keeps, not how many can be acquired. Released
   * objects go back unchanged.
   */
  public static Pools.Pool create(int size, Factory factory) {
    return createPool(new Pools.SynchronizedPool(size), factory);
  }

  /**
   * Keeps up to 20 idle lists.
   */
  public static Pools.Pool createDefaultPool() {
    return createListPool(20);
  }

  public static Pools.Pool createListPool(int size) {
    return createPoolWith(new Pools.SynchronizedPool(size),
        new Factory<List>() {
          @Override
          public List createInstance() {
            return new ArrayList<>();
          }
        },
        new Resetter<List>() {
          @Override
          public void reset(List list) {
            list.clear();
          }
        });
  }

  private static final class ResettingPool implements Pools.Pool {
    private final Pools.Pool pool;
    private final Factory factory;
    private final Resetter resetter;

    ResettingPool(Pools.Pool pool, Factory factory,
                  Resetter resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    // Takes an instance from the pool, creating a new one when the pool is empty.
    @SuppressWarnings("unchecked")
    @Override
    public Object acquire() {
      Object result = pool.acquire();
      // Pools.acquire returns null when no idle object is left, so a new one is made; an acquire
      // is never refused.
      if (result == null) {
        result = factory.createInstance();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Cleared on every acquire, so a Poolable handed out is marked in use whether it came from
      // the pool or from the factory.
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setReleased(false /*isReleased*/);
      }
      return result;
    }

    // Resets the instance and hands it back to the pool.
    @SuppressWarnings("unchecked")
    @Override
    public boolean release(Object o) {
      if (o instanceof Poolable) {
        ((Poolable) o).getPoolState().setReleased(true /*isReleased*/);
      }
      // The reset runs before pool.release is called, so o is reset whatever pool.release returns.
      resetter.reset(o);
      // SynchronizedPool.release returns false when it already holds size objects; the object is
      // then not kept.
      return pool.release(o);
    }
  }

  // Interfaces.

  public interface Poolable {
    PoolState getPoolState();
  }

  public interface Factory<T> {
    T createInstance();
  }

  public interface Resetter<T> {
    void reset(T object);
  }
}
