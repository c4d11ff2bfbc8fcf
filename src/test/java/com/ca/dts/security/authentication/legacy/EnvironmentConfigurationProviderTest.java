/*
 * Checks that EnvironmentConfigurationProvider answers from system properties: the module URLs,
 * the module class name and other settings.
 */
package com.ca.dts.security.authentication.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class EnvironmentConfigurationProviderTest {
    @Test
    public void answersFromTheEnvironment() throws Exception {
        // The URLs are comma-separated and come back as URL objects in the same order.
        System.setProperty("lisa.authentication.module.urls", "file:/opt/module.jar,file:/opt/lib.jar");
        System.setProperty("lisa.authentication.module.class", "com.example.Module");
        System.setProperty("module.setting", "on");
        ConfigurationProvider provider = new EnvironmentConfigurationProvider();
        assertArrayEquals(new URL[] {new URL("file:/opt/module.jar"), new URL("file:/opt/lib.jar")}, provider.getAuthenticationModuleURLs());
        assertEquals("com.example.Module", provider.getAuthenticationModuleClassName());
        assertEquals("on", provider.getProperty("module.setting"));
        // A missing key gives the supplied default.
        assertEquals("off", provider.getProperty("module.missing", "off"));
    }
}
