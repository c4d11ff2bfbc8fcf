package com.ca.dts.security.authentication;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Overrides the AbstractDevTestAuthenticationProvider to allow a custom AuthenticationProvider to be called within the CA DevTest AuthenticationManager list.
 * This allows a custom AuthenticationProvider implementation to be used within the CA DevTest AuthenticationManager, and also supports enabling/disabling 
 * of the AuthenticationProvider.
 */
public class NamedDelegatingAuthenticationProvider extends AbstractDevTestAuthenticationProvider
{
    private AuthenticationProvider delegate;
    

    /**
     * Constructs a NamedDelegatingAuthenticationProvider object.
     * 
     * @param name the name of the AuthenticationProvider
     * @param delegate the underlying AuthenticationProvider
     */
    public NamedDelegatingAuthenticationProvider( String name, AuthenticationProvider delegate )
    {
        super( name );
        this.delegate = delegate;
    }

    
    /**
     * {@inheritDoc}
     * Return the underlying AuthenticationProvider results.
     */
    @Override
    public boolean supports( Class<?> authentication )
    {
        // Answered by the delegate even when this provider is disabled.
        return delegate.supports( authentication );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Authentication doAuthentication( Authentication authenticationToken ) throws AuthenticationException
    {
        Authentication authentication = null;
        // When disabled, null is returned, which Spring's provider manager treats as this provider
        // abstaining.
        if( getEnabled() )
        {
            try
            {
                // Spring authentication failures pass through unchanged so their type is kept; any
                // other exception is wrapped with the provider name.
                authentication = delegate.authenticate( authenticationToken );
            }
            catch (AuthenticationException e)
            {
                // simply rethrow this Spring security exception
                throw e;
            }
            catch (Exception e)
            {
                final String msg = Messages.getString( "exception.found.for.auth.provider", getName() );
                throw new AuthenticationServiceException( msg, e );
            }
        }
        
        
        return authentication;
    }
    
} // ###### End of class NamedDelegatingAuthenticationProvider ######
