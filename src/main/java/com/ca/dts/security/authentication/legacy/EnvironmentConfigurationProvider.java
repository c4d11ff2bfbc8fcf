/*
 * Answers the configuration lookups from the test environment. Module URLs and the class name come
 * from the test registry, and its RemoteException is rethrown unchecked. Properties come straight
 * from Environment.
 */
package com.ca.dts.security.authentication.legacy;

import com.itko.lisa.test.Environment;

import java.net.URL;
import java.rmi.RemoteException;

public class EnvironmentConfigurationProvider implements ConfigurationProvider {
    @Override
    public URL[] getAuthenticationModuleURLs() {
        try {
            return Environment.getTestRegistry().getAuthenticationModuleURLs();
        } catch (RemoteException e) {
            // Wrapped in a RuntimeException because the interface methods declare no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getAuthenticationModuleClassName() {
        try {
            return Environment.getTestRegistry().getAuthenticationModuleClassName();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getProperty(String name) {
        return Environment.getProperty(name);
    }

    @Override
    public String getProperty(String name, String defaultValue) {
        return Environment.getProperty(name, defaultValue);
    }
}
