/*
 * Parses JSON into the given class with a Gson instance created for each call.
 */
package cool.taomu.software.fig.utils;

import com.google.gson.Gson;

/**
 * Gson工具
 *
 */
public class FigGsonUtils {

	public static <T> T toObject(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
