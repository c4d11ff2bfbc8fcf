/* Stand-in for the host program's EnvProperties, written for this project: settings from Java system properties. */
package com.itko.util.env;

public class EnvProperties {
    public static String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
