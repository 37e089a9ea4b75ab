/*
 * Base for configuration singletons: subclasses fill the protected properties table, and getValue
 * returns null for a null, empty or unknown key.
 */
package jp.co.valvilio.reward.rewardsdk.settings;

import java.util.Properties;

public class PropertyStore {

    protected final Properties properties = new Properties();

    public String getValue(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        return properties.getProperty(key);
    }

}
