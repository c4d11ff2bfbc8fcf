package com.ca.dts.security.authentication;

import java.util.HashMap;

/**
 * The named settings of one authentication-provider element. The values are Strings, except
 * user-dn-pattern, which holds a String[].
 */
public class ConfigurationElement extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets a setting as a String.
     *
     * @param key the name of the setting
     * @return the setting, or null when it is not set
     */
    public String getAsString( String key )
    {
        Object value = get( key );
        return ( null == value ) ? null : value.toString();
    }

} // ###### End of class ConfigurationElement ######
