/*
 * Builds one LDAP provider from a settings map in a single pass: a context source with an optional
 * reader account, a bind authenticator over the user-dn patterns, a populator that searches
 * groups, and a context mapper. The populator and mapper exist before the provider and are handed
 * it only at the end, because the provider needs the delegate they belong to. Every flag goes
 * through Boolean.parseBoolean, so a key missing from the map reads as false.
 */
package com.ca.dts.security.authentication;

import com.ca.dts.security.authentication.utils.LdapHelper;

import java.net.MalformedURLException;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.SpringSecurityLdapTemplate;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;

/**
 * Creates a DevTestLdapAuthenticationProvider from an LDAP authentication-provider element.
 */
public class LdapAuthenticationProviderFactory implements AuthenticationProviderFactory
{

    /** {@inheritDoc} */
    @Override
    public boolean supports( ProviderType type )
    {
        // Enum constants are singletons, so == is enough, and a null type gives false.
        return ProviderType.LDAP == type;
    }


    /** {@inheritDoc} */
    @Override
    public DevTestAuthenticationProvider create( ConfigurationElement ce )
    {
        String name = ce.getAsString( "name" );
        // The URL's path, dc=example,dc=com in the tests, becomes the base DN, so the DN patterns
        // and group-search-base are relative to it.
        DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource( ce.getAsString( "url" ) );
        // the optional account that searches the groups
        if( null != ce.getAsString( "user-dn" ) )
        {
            contextSource.setUserDn( ce.getAsString( "user-dn" ) );
            // The stored value may be plaintext or encrypted; in the tests the reader binds with
            // either form of readerpw.
            contextSource.setPassword( LdapHelper.decryptUserPassword( name, ce.getAsString( "user-password" ) ) );
        }
        // This must follow the two setters above, because it finishes the source's setup from
        // whatever they set.
        contextSource.afterPropertiesSet();

        BindAuthenticator authenticator = new BindAuthenticator( contextSource );
        // The cast needs user-dn-pattern to hold a String[]. Each pattern, such as
        // cn={0},ou=people, gets the login name in place of {0}, and the patterns are tried in
        // order until a bind succeeds.
        authenticator.setUserDnPatterns( (String[]) ce.get( "user-dn-pattern" ) );

        DevTestLdapAuthoritiesPopulator populator = new DevTestLdapAuthoritiesPopulator( contextSource, ce.getAsString( "group-search-base" ) );
        // the groups' DN's are the authorities, to meet the DN keys of the mappings file
        populator.setAuthorityMapper( group -> new SimpleGrantedAuthority( group.get( SpringSecurityLdapTemplate.DN_KEY ).get( 0 ) ) );
        LdapUserDetailsContextMapper contextMapper = new LdapUserDetailsContextMapper();
        LdapAuthenticationProvider delegate = new LdapAuthenticationProvider( authenticator, populator );
        delegate.setUserDetailsContextMapper( contextMapper );

        GroupToRoleMappings groupToRoleMappings = null;
        try
        {
            // create declares no checked exceptions, so a malformed file URL is rethrown as
            // ProviderException with its cause kept.
            groupToRoleMappings = new GroupToRoleMappings( ce.getAsString( "group-mappings-file" ) );
        }
        catch (MalformedURLException e)
        {
            throw new ProviderException( e.getMessage(), e );
        }

        DevTestLdapAuthenticationProvider provider = new DevTestLdapAuthenticationProvider( name, delegate, groupToRoleMappings );
        // The populator and mapper need the finished provider, which can only be built after them.
        populator.setDevTestLdapAuthenticationProvider( provider );
        contextMapper.setAuthenticationProvider( provider );
        provider.setType( LdapHelper.getType( ce ) );
        provider.setEnabled( Boolean.parseBoolean( ce.getAsString( "enabled" ) ) );
        provider.setAuthenticateOnly( Boolean.parseBoolean( ce.getAsString( "authenticateOnly" ) ) );
        provider.setAutoAddUsers( Boolean.parseBoolean( ce.getAsString( "autoAddUsers" ) ) );
        provider.setRejectUnmappedUsers( Boolean.parseBoolean( ce.getAsString( "rejectUnmappedUsers" ) ) );
        provider.setDefaultRole( ce.getAsString( "defaultRole" ) );
        return provider;
    }

} // ###### End of class LdapAuthenticationProviderFactory ######
