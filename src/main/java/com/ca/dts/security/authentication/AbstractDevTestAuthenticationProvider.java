package com.ca.dts.security.authentication;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * The base of the host's AuthenticationProviders: holds the provider's settings and hands each
 * login on to doAuthentication.
 */
public abstract class AbstractDevTestAuthenticationProvider implements DevTestAuthenticationProvider
{
    private String name;
    private boolean enabled;
    private ProviderType type;
    private boolean rejectUnmappedUsers;
    private boolean autoAddUsers;
    private boolean authenticateOnly;
    private String defaultRole;


    /**
     * <p>Constructor for AbstractDevTestAuthenticationProvider.</p>
     *
     * @param name the name of the AuthenticationProvider
     */
    public AbstractDevTestAuthenticationProvider( String name )
    {
        this.name = name;
    }


    /** {@inheritDoc} */
    @Override
    public Authentication authenticate( Authentication authentication ) throws AuthenticationException
    {
        return doAuthentication( authentication );
    }


    /**
     * Authenticates the login of this provider.
     *
     * @param authenticationToken the login to authenticate
     * @return the authenticated login, or null when this provider abstains
     * @throws AuthenticationException if the login fails
     */
    protected abstract Authentication doAuthentication( Authentication authenticationToken ) throws AuthenticationException;


    /**
     * <p>Getter for the field <code>name</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * <p>Getter for the field <code>enabled</code>.</p>
     *
     * @return a boolean.
     */
    @Override
    public boolean getEnabled()
    {
        return enabled;
    }

    /**
     * <p>Setter for the field <code>enabled</code>.</p>
     *
     * @param enabled a boolean.
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * <p>Getter for the field <code>type</code>.</p>
     *
     * @return a {@link com.ca.dts.security.authentication.ProviderType} object.
     */
    public ProviderType getType()
    {
        return type;
    }

    /**
     * <p>Setter for the field <code>type</code>.</p>
     *
     * @param type a {@link com.ca.dts.security.authentication.ProviderType} object.
     */
    public void setType( ProviderType type )
    {
        this.type = type;
    }

    /**
     * <p>Getter for the field <code>rejectUnmappedUsers</code>.</p>
     *
     * @return a boolean.
     */
    @Override
    public boolean getRejectUnmappedUsers()
    {
        return rejectUnmappedUsers;
    }

    /**
     * <p>Setter for the field <code>rejectUnmappedUsers</code>.</p>
     *
     * @param rejectUnmappedUsers a boolean.
     */
    public void setRejectUnmappedUsers( boolean rejectUnmappedUsers )
    {
        this.rejectUnmappedUsers = rejectUnmappedUsers;
    }

    /**
     * <p>Getter for the field <code>autoAddUsers</code>.</p>
     *
     * @return a boolean.
     */
    public boolean getAutoAddUsers()
    {
        return autoAddUsers;
    }

    /**
     * <p>Setter for the field <code>autoAddUsers</code>.</p>
     *
     * @param autoAddUsers a boolean.
     */
    public void setAutoAddUsers( boolean autoAddUsers )
    {
        this.autoAddUsers = autoAddUsers;
    }

    /**
     * <p>Getter for the field <code>authenticateOnly</code>.</p>
     *
     * @return a boolean.
     */
    @Override
    public boolean getAuthenticateOnly()
    {
        return authenticateOnly;
    }

    /**
     * <p>Setter for the field <code>authenticateOnly</code>.</p>
     *
     * @param authenticateOnly a boolean.
     */
    public void setAuthenticateOnly( boolean authenticateOnly )
    {
        this.authenticateOnly = authenticateOnly;
    }

    /**
     * <p>Getter for the field <code>defaultRole</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getDefaultRole()
    {
        return defaultRole;
    }

    /**
     * <p>Setter for the field <code>defaultRole</code>.</p>
     *
     * @param defaultRole a {@link java.lang.String} object.
     */
    public void setDefaultRole( String defaultRole )
    {
        this.defaultRole = defaultRole;
    }

} // ###### End of class AbstractDevTestAuthenticationProvider ######
