/*
 * Turns an LDAP login into a DevTest User once the LDAP side has succeeded. mapUserFromContext
 * lets the base mapper build the Spring UserDetails, picks up the role names that
 * DevTestLdapAuthoritiesPopulator left in RolesHolder on this thread, and passes both to
 * mapUserDetailsToUser. That method either builds a UserImpl carrying the DevTest roles whose
 * names match, or, when the provider is set to authenticate only, ignores the LDAP data and loads
 * the user's stored account instead. The provider must be set before mapping, because it is read
 * without a null check.
 */
package com.ca.dts.security.authentication;

import com.ca.dts.security.authentication.utils.LdapHelper;
import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.Role;
import com.itko.lisa.acl.RoleActivityCache;
import com.itko.lisa.acl.User;
import com.itko.lisa.acl.UserImpl;
import com.itko.lisa.acl.model.DbUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.LdapUserDetailsMapper;

public class LdapUserDetailsContextMapper extends LdapUserDetailsMapper
{
    /**
     * Only its authenticate-only flag is read here.
     */
    private DevTestAuthenticationProvider authenticationProvider;

    /**
     * <p>Getter for the field <code>authenticationProvider</code>.</p>
     *
     * @return a {@link com.ca.dts.security.authentication.DevTestAuthenticationProvider} object.
     */
    public DevTestAuthenticationProvider getAuthenticationProvider()
    {
        return authenticationProvider;
    }

    /**
     * <p>Setter for the field <code>authenticationProvider</code>.</p>
     *
     * @param authenticationProvider a {@link com.ca.dts.security.authentication.DevTestAuthenticationProvider} object.
     */
    public void setAuthenticationProvider( DevTestAuthenticationProvider authenticationProvider )
    {
        this.authenticationProvider = authenticationProvider;
    }


    
    
    /** {@inheritDoc} */
    @Override
    public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> authorities)
    {
        User user = null;
        // this method is called for both authenticate only and for regular devtest users
        try
        {
            // The authorities argument only feeds the base mapping; the DevTest roles come from
            // the thread-local role names instead.
            UserDetails userDetails = super.mapUserFromContext( ctx, username, authorities );
            final Set<String> matchedRoles = RolesHolder.get();
            user = mapUserDetailsToUser( username, userDetails, matchedRoles );
        }
        finally
        {
            // Clearing in finally means that even a failed mapping leaves no role names behind for
            // the next login handled on the same thread.
            RolesHolder.remove();
        }
        
        return user;
    }

    
    public User mapUserDetailsToUser( String username, UserDetails userDetails, final Set<String> matchedRoles )
    {
        User user = null;
        
        // In authenticate-only mode LDAP serves just for the credential check, and the account and
        // its roles come from DevTest's own store.
        if( ! authenticationProvider.getAuthenticateOnly() )
        {
            final Set<Role> allRoles = getAllRoles();
            List<Role> roles = new ArrayList<>();
            for( String roleName : matchedRoles )
            {
                // A name for which findRole returns null is skipped, so with matched names Admin
                // and Unknown and no known role called Unknown, the user gets only the Admin role.
                Role role = LdapHelper.findRole( allRoles, roleName );
                if( null != role )
                {
                    roles.add(role);
                }
            }
            
            // The LDAP UserDetails is the basis of the UserImpl, and the resolved role list is
            // then set on it.
            user = new UserImpl( userDetails );
            ((UserImpl)user).setRoles(roles);
        }
        else
        {
            // we are doing an authenticate only, so need to get the user from CA DevTest
            user = loadUser( username );
            // A user who passes LDAP but has no DevTest account is refused here rather than given
            // empty roles.
            if( null == user )
            {
                final String msg = Messages.getString( "error.user.account.not.found", username );
                throw new UsernameNotFoundException( msg );
            }
        }
        
        
        return user;
    }
    
    /**
     * Gets a set of all the known roles in CA DevTest
     * 
     * @return set of known CA DevTest Roles
     */
    protected Set<Role> getAllRoles()
    {
        // Protected, like loadUser, so a subclass can supply known roles and accounts from
        // elsewhere.
        return RoleActivityCache.getInstance().getAllRoles();
    }
    
    
    protected User loadUser( String username )
    {
        User user = null;
        
        // A null result means no stored account was loaded; it is passed back as null, and
        // mapUserDetailsToUser turns that into a UsernameNotFoundException.
        DbUser dbUser = AclDbUtility.loadDbUser( username );
        if( null != dbUser )
        {
            user = AclDbUtility.convertDbUser(dbUser);
        }
        
        return user;
    }
    
} // ###### End of class LdapUserDetailsContextMapper ######
