package com.ca.dts.security.authentication;

import java.util.ResourceBundle;

/**
 * Gives the texts of this module, from messages.properties beside this class.
 */
public class Messages
{
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( "com.ca.dts.security.authentication.messages" );

    /**
     * Gets the text of a key, filled in with String.format when arguments are given.
     *
     * @param key the key of the text
     * @param args the values to fill in; none returns the text as it stands
     * @return the text
     */
    public static String getString( String key, Object... args )
    {
        String text = RESOURCE_BUNDLE.getString( key );
        return ( args.length == 0 ) ? text : String.format( text, args );
    }

} // ###### End of class Messages ######
