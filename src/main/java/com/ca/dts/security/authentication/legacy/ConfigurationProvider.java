/*
 * Supplies authentication module URLs, the module class name and named properties to callers
 * without tying them to one source.
 */
package com.ca.dts.security.authentication.legacy;

import java.net.URL;

public interface ConfigurationProvider {
    URL[] getAuthenticationModuleURLs();

    String getAuthenticationModuleClassName();

    String getProperty(String name);

    String getProperty(String name, String defaultValue);
}
