/*
 * Builds the Spring Security authorities for an LDAP user from the groups that the base populator
 * finds, translating each group through the group-DN-to-role map held by the linked authentication
 * provider. getGroupMembershipRoles runs the base group search, reads the provider's current map
 * and passes both to mapAuthorities. mapAuthorities may reject the login, falls back to the
 * provider's default role when nothing matched, and stores the matched role names in RolesHolder
 * for the current thread. The provider must be set before any lookup, because both methods use it
 * without a null check.
 */
package com.ca.dts.security.authentication;

import com.ca.dts.security.authentication.utils.LdapHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.ldap.core.ContextSource;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator;

public class DevTestLdapAuthoritiesPopulator extends DefaultLdapAuthoritiesPopulator
{    
    /**
     * Supplies the mapping holder, the reject flag and the default role; it stays null until the
     * setter runs.
     */
    private DevTestLdapAuthenticationProvider devTestLdapAuthenticationProvider;
    
    

    /**
     * <p>Constructor for DevTestLdapAuthoritiesPopulator.</p>
     *
     * @param contextSource a {@link org.springframework.ldap.core.ContextSource} object.
     * @param groupSearchBase a {@link java.lang.String} object.
     */
    public DevTestLdapAuthoritiesPopulator(ContextSource contextSource, String groupSearchBase)
    {
        super( contextSource, groupSearchBase );
    }


    
    /**
     * <p>Getter for the field <code>devTestLdapAuthenticationProvider</code>.</p>
     *
     * @return a {@link com.ca.dts.security.authentication.DevTestLdapAuthenticationProvider} object.
     */
    public DevTestLdapAuthenticationProvider getDevTestLdapAuthenticationProvider()
    {
        return devTestLdapAuthenticationProvider;
    }

    /**
     * <p>Setter for the field <code>devTestLdapAuthenticationProvider</code>.</p>
     *
     * @param devTestLdapAuthenticationProvider a {@link com.ca.dts.security.authentication.DevTestLdapAuthenticationProvider} object.
     */
    public void setDevTestLdapAuthenticationProvider( DevTestLdapAuthenticationProvider devTestLdapAuthenticationProvider )
    {
        this.devTestLdapAuthenticationProvider = devTestLdapAuthenticationProvider;
    }



    /** {@inheritDoc} */
    @Override
    public Set<GrantedAuthority> getGroupMembershipRoles( String userDn, String username )
    {
        // Each authority from the base group search carries a group string, and only those strings
        // are used below.
        Set<GrantedAuthority> grantedSet = super.getGroupMembershipRoles( userDn, username );
        GroupToRoleMappings groupToRoleMappings = devTestLdapAuthenticationProvider.getGroupToRoleMappings();
        // The map is fetched once per call, and a reload of the mappings file replaces the map
        // rather than changing it, so one login never mixes old and new entries.
        final Map<String, Set<String>> groupDNMap = groupToRoleMappings.getGroupDNMap();
        return mapAuthorities( username, grantedSet, groupDNMap );
    }
    
    
    

    public Set<GrantedAuthority> mapAuthorities( String username, Set<GrantedAuthority> grantedSet, final Map<String, Set<String>> groupDNMap )
    {
        Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
        final Set<String> groups = new HashSet<String>( grantedSet.size() );
        for( GrantedAuthority authority : grantedSet )
        {
            groups.add( authority.getAuthority() );
        }
        
        // The authorities set starts empty and is handed to the helper, so the returned
        // authorities are only what the helper puts into it; the helper's return value, the
        // matched role names, drives the checks below.
        final Set<String> matchedRoles = LdapHelper.mapDistinguisedNamedGroupsToRoles( groupDNMap, groups, authorities );
        
        // reject users without a mapped role when configured to do so
        if( devTestLdapAuthenticationProvider.getRejectUnmappedUsers() && matchedRoles.isEmpty() )
        {
            final String msg = Messages.getString( "current.roles.block.loggingIn", username );
            throw new InvalidRoleAssignmentException( msg );
        }
        
        // This is reached only when rejection is off or something matched; the default role goes
        // into the role names kept for RolesHolder, not into the returned authorities, which can
        // therefore still be empty.
        if( matchedRoles.isEmpty() )
        {
            matchedRoles.add( devTestLdapAuthenticationProvider.getDefaultRole() );
            
        }
        
        // save the roles for later if needed
        RolesHolder.set( matchedRoles );
        
        // The role names stay on this thread after return until LdapUserDetailsContextMapper reads
        // and then removes them.
        return authorities;
    }
    
} // ###### End of class DevTestLdapAuthoritiesPopulator ######
