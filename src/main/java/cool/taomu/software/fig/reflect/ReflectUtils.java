package cool.taomu.software.fig.reflect;

import java.lang.reflect.Method;

/**
 * 反射工具
 *
 */
public class ReflectUtils {

	/**
	 * @return the public method, or null when the class has none
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		try {
			return clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
