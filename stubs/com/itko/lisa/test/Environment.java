/* Stand-in for the host program's Environment, written for this project: settings from Java system
   properties, and the test registry. */
package com.itko.lisa.test;

public class Environment {
    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    public static String getProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static TestRegistry getTestRegistry() {
        return new TestRegistry();
    }
}
