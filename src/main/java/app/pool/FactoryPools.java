package app.pool;

import android.util.Log;

import androidx.core.util.e_2;
import androidx.core.util.g_2;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  /**
   * One shared instance that leaves released objects untouched.
   */
  private static final Resetter NOOP_RESETTER = new Resetter() {
    @SuppressWarnings("rawtypes")
    @Override
    public void reset(Object object) {
      // NOOP do nothing.
    }
  };

  private static e_2 createPool(e_2 pool,
                                                Factory factory) {
    return createPoolWith(pool, factory, getNoOpResetter());
  }

  private static e_2 createPoolWith(e_2 pool,
                                                Factory factory, Resetter resettter) {
    return new ResettingPool(pool, factory, resettter);
  }

  private static Resetter getNoOpResetter() {
    return NOOP_RESETTER;
  }

  /**
   * Pools from this method use the no-op resetter, so objects come back with whatever state they
   * were released with.
   */
  public static e_2 create(int size, Factory factory) {
    return createPool(new g_2(size), factory);
  }

  /**
   * A list pool sized 20.
   */
  public static e_2 createDefaultPool() {
    return createListPool(20);
  }

  /**
   * Lists are cleared on release, so a list taken from this pool starts out empty.
   */
  public static e_2 createListPool(int size) {
    return createPoolWith(new g_2(size),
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

  private static final class ResettingPool implements e_2 {
    private final e_2 pool;
    private final Factory factory;
    private final Resetter resetter;

    ResettingPool(e_2 pool, Factory factory,
                  Resetter resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    // Takes an instance from the pool, creating a new one when the pool is empty.
    @SuppressWarnings("unchecked")
    @Override
    public Object b() {
      Object result = pool.b();
      if (result == null) {
        result = factory.createInstance();
        // The message is built only when verbose logging is enabled for this tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // New and reused instances alike are marked not released.
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setReleased(false /*isReleased*/);
      }
      return result;
    }

    // Resets the instance and hands it back to the pool.
    @SuppressWarnings("unchecked")
    @Override
    public boolean a(Object o) {
      if (o instanceof Poolable) {
        ((Poolable) o).getPoolState().setReleased(true /*isReleased*/);
      }
      // The reset runs before pool.a is called, so o is reset whatever pool.a returns.
      resetter.reset(o);
      return pool.a(o);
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
