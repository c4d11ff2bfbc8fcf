/* Stand-in for the host program's test registry, written for this project: answers where the
   authentication module is from the settings lisa.authentication.module.urls (comma separated)
   and lisa.authentication.module.class. */
package com.itko.lisa.test;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

public class TestRegistry {
    public URL[] getAuthenticationModuleURLs() throws RemoteException {
        String urls = Environment.getProperty("lisa.authentication.module.urls", "");
        String[] names = urls.isEmpty() ? new String[0] : urls.split(",");
        URL[] moduleUrls = new URL[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                moduleUrls[i] = new URL(names[i].trim());
            }
        } catch (MalformedURLException e) {
            throw new RemoteException(e.getMessage(), e);
        }
        return moduleUrls;
    }

    public String getAuthenticationModuleClassName() throws RemoteException {
        return Environment.getProperty("lisa.authentication.module.class");
    }
}
