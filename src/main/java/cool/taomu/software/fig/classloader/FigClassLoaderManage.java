/*
 * Keeps generated class bytes in one static loader that every manager instance shares. register
 * stores bytes under a binary name, and loadClass or getBean later resolve that name through the
 * loader. The loader asks its parent first and defines a registered class only when the parent
 * cannot find it. Checked reflection and lookup exceptions are rethrown unchecked.
 */
package cool.taomu.software.fig.classloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * 动态类加载管理；所有实例共用同一个ClassLoader
 *
 */
public class FigClassLoaderManage {

	private static final FigClassLoader LOADER = new FigClassLoader(Thread.currentThread().getContextClassLoader());

	/**
	 * Defines the registered classes; any other name goes to the parent.
	 */
	private static class FigClassLoader extends ClassLoader {

		private final Map<String, byte[]> classes = new ConcurrentHashMap<>();

		FigClassLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			byte[] bytes = classes.get(name);
			if (bytes == null) {
				throw new ClassNotFoundException(name);
			}
			// Reached only after parent lookup failed; the standard loadClass checks
			// findLoadedClass first, so later lookups of this name return the class already
			// defined.
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	public void register(String name, byte[] bytes) {
		LOADER.classes.put(name, bytes);
	}

	/**
	 * @return 一个新的实例
	 */
	public Object getBean(String name) {
		try {
			return loadClass(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public Class<?> loadClass(String className) {
		try {
			return LOADER.loadClass(className);
		} catch (ClassNotFoundException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
