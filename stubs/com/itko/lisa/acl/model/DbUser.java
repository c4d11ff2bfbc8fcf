/* Stand-in for the host program's DbUser, written for this project: a row of its user database. */
package com.itko.lisa.acl.model;

import java.util.List;

public class DbUser {
    private final String name;
    private final String securePassword;
    private final List<String> roles;

    public DbUser(String name, String securePassword, List<String> roles) {
        this.name = name;
        this.securePassword = securePassword;
        this.roles = roles;
    }

    public String getName() {
        return name;
    }

    public String getSecurePassword() {
        return securePassword;
    }

    public List<String> getRoles() {
        return roles;
    }
}
