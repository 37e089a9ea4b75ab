package jp.ralvovik.marketcondition;

import java.util.Properties;

/**
 * Fixed settings of the FX app as string values, filled once when the class loads. The trading
 * server's base URL ("ServerURL") is taken from the system property of the same name when that is
 * set at the time of the call.
 */
public class AppConfig {

    private static final Properties properties = new Properties();

    static {
        properties.put("ServerURL", "https://trade.fx.sample.example");
        properties.put("SecurePasswordUnlockURL", "https://trade.fx.sample.example/password/unlock");
    }

    private AppConfig() {
    }

    /** Returns null for a key that is not set. */
    public static String getStringValue(String key) {
        if ("ServerURL".equals(key) && System.getProperty(key) != null) return System.getProperty(key);
        return properties.getProperty(key);
    }
}
