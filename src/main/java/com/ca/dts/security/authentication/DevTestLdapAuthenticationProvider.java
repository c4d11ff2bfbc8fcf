package com.ca.dts.security.authentication;

import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;

/**
 * An AuthenticationProvider of the host that logs in through an LDAP directory and maps the user's
 * LDAP groups to the host's roles with the mappings of its group mappings file.
 */
public class DevTestLdapAuthenticationProvider extends NamedDelegatingAuthenticationProvider
{
    private GroupToRoleMappings groupToRoleMappings;


    /**
     * Constructs a DevTestLdapAuthenticationProvider object.
     *
     * @param name the name of the AuthenticationProvider
     * @param delegate the Spring LdapAuthenticationProvider that logs in
     * @param groupToRoleMappings the mappings of group DN's to the host's roles
     */
    public DevTestLdapAuthenticationProvider( String name, LdapAuthenticationProvider delegate, GroupToRoleMappings groupToRoleMappings )
    {
        super( name, delegate );
        this.groupToRoleMappings = groupToRoleMappings;
    }


    /**
     * <p>Getter for the field <code>groupToRoleMappings</code>.</p>
     *
     * @return a {@link com.ca.dts.security.authentication.GroupToRoleMappings} object.
     */
    public GroupToRoleMappings getGroupToRoleMappings()
    {
        return groupToRoleMappings;
    }

} // ###### End of class DevTestLdapAuthenticationProvider ######
