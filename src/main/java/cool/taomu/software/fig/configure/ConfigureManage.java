package cool.taomu.software.fig.configure;

import com.google.gson.Gson;

import cool.taomu.software.fig.configure.entity.ConfigureEntity;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * 配置文件管理
 *
 */
public class ConfigureManage {

	/**
	 * The JSON configuration file; FigCore replaces it with the value of -f.
	 */
	public static String configPath = "config.json";

	/**
	 * Reads configPath anew on each call.
	 */
	public static ConfigureEntity loadConfig() {
		try (Reader reader = new FileReader(configPath, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, ConfigureEntity.class);
		} catch (IOException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
