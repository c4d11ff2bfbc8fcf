package com.ca.dts.security.authentication;

import org.springframework.security.core.AuthenticationException;

/**
 * Thrown when a user has no valid role access
 * that is defined in CA DevTest with the authentication provider.
 */
public class InvalidRoleAssignmentException extends AuthenticationException
{

    /**
     * <p>Constructor for InvalidRoleAssignmentException.</p>
     *
     * @param msg a {@link java.lang.String} object.
     */
    public InvalidRoleAssignmentException( String msg )
    {
        // Thrown by DevTestLdapAuthoritiesPopulator when unmapped users are rejected. Being an
        // AuthenticationException, it fails the login.
        super( msg );
    }

    /**
     * <p>Constructor for InvalidRoleAssignmentException.</p>
     *
     * @param msg a {@link java.lang.String} object.
     * @param t a {@link java.lang.Throwable} object.
     */
    public InvalidRoleAssignmentException( String msg, Throwable t )
    {
        super( msg, t );
    }

} // ###### End of class InvalidRoleAssignmentException ######
