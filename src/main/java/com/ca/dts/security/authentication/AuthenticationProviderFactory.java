package com.ca.dts.security.authentication;

/**
 * Creates the DevTestAuthenticationProvider of one authentication-provider element.
 */
public interface AuthenticationProviderFactory
{
    /**
     * Tells whether this factory creates providers of the given type.
     *
     * @param type the type of the provider
     * @return true if this factory creates providers of the type
     */
    boolean supports( ProviderType type );

    /**
     * Creates a provider from its settings.
     *
     * @param ce the settings of the provider
     * @return the provider
     */
    DevTestAuthenticationProvider create( ConfigurationElement ce );

} // ###### End of class AuthenticationProviderFactory ######
