/*
 * Handle for one borrowed instance, built in this package by ObjectPoolFactory; close returns the
 * instance under its class key, so try-with-resources pairs each borrow with a return.
 */
package cool.taomu.software.fig.objectpool;

import org.apache.commons.pool2.KeyedObjectPool;

/**
 * An instance borrowed from the pool; close returns it.
 */
public class ObjectPool<T> implements AutoCloseable {

	private final KeyedObjectPool<Class<?>, Object> pool;
	private final Class<?> key;
	private final T instance;

	ObjectPool(KeyedObjectPool<Class<?>, Object> pool, Class<?> key, T instance) {
		this.pool = pool;
		this.key = key;
		this.instance = instance;
	}

	public T getInstance() {
		return instance;
	}

	@Override
	public void close() throws Exception {
		pool.returnObject(key, instance);
	}
}
