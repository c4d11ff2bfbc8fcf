/*
 * Logs in through a local HTTP registry server on a free port, and against a port where nothing
 * listens. The port is passed in a system property set before the manager is built, and the
 * property stays set for the rest of the JVM.
 */
package com.ca.dts.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ca.dts.security.authentication.utils.LdapHelper;
import com.itko.lisa.test.RegistryServer;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Logins against the registry stand-in.
 */
public class RemoteAuthenticationManagerTest
{

    @Test
    public void storedUserLogsInThroughTheRegistry() throws Exception
    {
        HttpServer registry = RegistryServer.start( 0 );
        try
        {
            System.setProperty( "lisa.webserver.port", String.valueOf( registry.getAddress().getPort() ) );
            // remote holds Tester and Auditor, and the expected activities below are RUN_TESTS and
            // VIEW_REPORTS.
            LdapHelper.createUser( "remote", "remotepw", new String[] { "Tester", "Auditor" }, true );
            RemoteAuthenticationManager manager = new RemoteAuthenticationManager( "localhost" );
            Authentication login = manager.authenticate( new UsernamePasswordAuthenticationToken( "remote", "remotepw" ) );
            assertEquals( "remote", login.getName() );
            assertEquals( new HashSet<>( Arrays.asList( "RUN_TESTS", "VIEW_REPORTS" ) ), AuthorityUtils.authorityListToSet( login.getAuthorities() ) );
            // Any AuthenticationException is accepted for a wrong password.
            assertThrows( AuthenticationException.class, () -> manager.authenticate( new UsernamePasswordAuthenticationToken( "remote", "wrong" ) ) );
        }
        finally
        {
            // Zero means stop without waiting for exchanges in progress.
            registry.stop( 0 );
        }
    }


    @Test
    public void unreachableRegistryIsAServiceFailure() throws Exception
    {
        // The socket takes a free port and is closed at once, so nothing listens on it afterwards.
        try( ServerSocket socket = new ServerSocket( 0 ) )
        {
            System.setProperty( "lisa.webserver.port", String.valueOf( socket.getLocalPort() ) );
        }
        RemoteAuthenticationManager manager = new RemoteAuthenticationManager( "localhost" );
        // A refused connection must be reported as a service failure, not as bad credentials.
        assertThrows( AuthenticationServiceException.class, () -> manager.authenticate( new UsernamePasswordAuthenticationToken( "admin", "admin123" ) ) );
    }

} // ###### End of class RemoteAuthenticationManagerTest ######
