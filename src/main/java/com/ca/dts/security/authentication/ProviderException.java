package com.ca.dts.security.authentication;

import org.springframework.security.core.AuthenticationException;

/**
 * A simple authentication Exception class for authentication providers.
 *
 */
public class ProviderException extends AuthenticationException
{

    /**
     * <p>Constructor for ProviderException.</p>
     *
     * @param msg a {@link java.lang.String} object.
     */
    public ProviderException( String msg )
    {
        // As an AuthenticationException it is handled by Spring Security as a failed
        // authentication, not an unexpected error.
        super( msg );
    }

    /**
     * <p>Constructor for ProviderException.</p>
     *
     * @param msg a {@link java.lang.String} object.
     * @param t a {@link java.lang.Throwable} object.
     */
    public ProviderException( String msg, Throwable t )
    {
        super( msg, t );
    }

} // ###### End of class ProviderException ######
