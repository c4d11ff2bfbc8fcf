package com.ca.dts.security.authentication;

import java.util.Set;

/**
 * A class that will hold the current roles for the current thread
 */
public class RolesHolder
{
    // create a ThreadLocal set of Strings to hold the mapped roles
    private static final ThreadLocal<Set<String>> rolesLocal = new ThreadLocal<Set<String>>();

    
    /**
     * Gets the roles held for the current thread.
     *
     * @return a {@link java.util.Set} object.
     */
    public static Set<String> get()
    {
        // Null when nothing has been set on this thread.
        return rolesLocal.get();
    }
    
    /**
     * Sets the roles held for the current thread.
     *
     * @param rolesSet a {@link java.util.Set} object.
     */
    public static void set( final Set<String> rolesSet )
    {
        rolesLocal.set( rolesSet );
    }
    
    /**
     * Removes the roles held for the current thread.
     */
    public static void remove()
    {
        // Must be called after use because threads are reused; LdapUserDetailsContextMapper does
        // this in a finally block.
        rolesLocal.remove();
    }
    
} // ###### End of class RolesHolder ######
