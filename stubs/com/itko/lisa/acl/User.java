/* Stand-in for the host program's User, written for this project: a Spring user whose password can be set. */
package com.itko.lisa.acl;

import org.springframework.security.core.userdetails.UserDetails;

public interface User extends UserDetails {
    void setPassword(String password);
}
