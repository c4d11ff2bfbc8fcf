package com.ca.dts.security.authentication;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;

import java.net.InetAddress;

/**
 * Serves the LDAP directory of stubs/directory.ldif on a loopback port, for the tests and the
 * README's commands.
 */
public class LdapDirectory
{

    /**
     * Starts the directory.
     *
     * @param port the port, or 0 for a free one
     * @return the started directory
     * @throws LDAPException if the directory cannot start
     */
    public static InMemoryDirectoryServer start( int port ) throws LDAPException
    {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "dc=example,dc=com" );
        config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "loopback", InetAddress.getLoopbackAddress(), port, null ) );
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer( config );
        directory.importFromLDIF( true, "stubs/directory.ldif" );
        directory.startListening();
        return directory;
    }

    public static void main( String[] args ) throws LDAPException
    {
        InMemoryDirectoryServer directory = start( Integer.parseInt( args[0] ) );
        System.out.println( "LDAP directory listening on 127.0.0.1:" + directory.getListenPort() );
    }

} // ###### End of class LdapDirectory ######
