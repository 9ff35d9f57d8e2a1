/* Stand-in settings: stubs/resources/standin.properties, each overridden by a system property of the same name. */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Settings {
	private static final Properties FILE = new Properties();

	static {
		try (InputStream in = Settings.class.getResourceAsStream("/standin.properties")) {
			if (in != null)
				FILE.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read standin.properties", e);
		}
	}

	private Settings() {
	}

	public static String get(String name) {
		return System.getProperty(name, FILE.getProperty(name));
	}
}
