package com.ca.dts.security.authentication;

import org.springframework.security.authentication.AuthenticationProvider;

/**
 * A Spring AuthenticationProvider within the host's AuthenticationManager list, with its settings.
 */
public interface DevTestAuthenticationProvider extends AuthenticationProvider
{
    /**
     * @return the name of the provider
     */
    String getName();

    /**
     * @return true if the provider takes part in logins
     */
    boolean getEnabled();

    /**
     * @return true if the provider only checks the password, and the user comes from the host's user database
     */
    boolean getAuthenticateOnly();

    /**
     * @return true if users without a mapped role are refused
     */
    boolean getRejectUnmappedUsers();

    /**
     * @return the role of users without a mapped role
     */
    String getDefaultRole();

} // ###### End of class DevTestAuthenticationProvider ######
