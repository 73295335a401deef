/*
 * One process-wide pool keyed by class. Each instance is built through its class's no-argument
 * constructor when that class has no idle instance. borrowObject wraps the instance in an
 * ObjectPool whose close gives it back.
 */
package cool.taomu.software.fig.objectpool;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;

/**
 * 对象池：按Class分池，实例由无参构造方法创建
 *
 */
public class ObjectPoolFactory {

	private static final ObjectPoolFactory INSTANCE = new ObjectPoolFactory();

	private final GenericKeyedObjectPool<Class<?>, Object> pool = new GenericKeyedObjectPool<>(
			new BaseKeyedPooledObjectFactory<Class<?>, Object>() {
				@Override
				public Object create(Class<?> key) throws Exception {
					// A class without an accessible no-argument constructor makes borrowObject
					// throw the reflection exception.
					return key.getDeclaredConstructor().newInstance();
				}

				@Override
				public PooledObject<Object> wrap(Object value) {
					return new DefaultPooledObject<>(value);
				}
			});

	public static ObjectPoolFactory getInstance() {
		return INSTANCE;
	}

	public ObjectPool<Object> borrowObject(Class<?> clazz) throws Exception {
		return new ObjectPool<>(pool, clazz, pool.borrowObject(clazz));
	}
}
