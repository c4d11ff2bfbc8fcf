/*
 * Exercises two providers that need no definitions file: the embedded user database's provider,
 * and NamedDelegatingAuthenticationProvider wrapping Spring's TestingAuthenticationProvider. The
 * wrapped provider returns a TestingAuthenticationToken unchanged, so the tests compare results by
 * identity. The tests share no state.
 */
package com.ca.dts.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ca.dts.security.authentication.utils.LdapHelper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.TestingAuthenticationProvider;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * The embedded user database's provider, and custom providers wrapped by name.
 */
public class EmbeddedProviderTest
{

    @Test
    public void embeddedProviderLogsInStoredUsers()
    {
        DevTestAuthenticationProvider provider = LdapHelper.createEmbeddedProvider();
        // The user tester with password tester123 is stored in the embedded database, and the
        // login's authorities are activity names rather than role names.
        Authentication login = provider.authenticate( new UsernamePasswordAuthenticationToken( "tester", "tester123" ) );
        assertEquals( "tester", login.getName() );
        assertEquals( new HashSet<>( Arrays.asList( "RUN_TESTS", "VIEW_REPORTS" ) ), AuthorityUtils.authorityListToSet( login.getAuthorities() ) );
        // A wrong password and an unknown user both give BadCredentialsException, so the two cases
        // can't be told apart by exception type.
        assertThrows( BadCredentialsException.class, () -> provider.authenticate( new UsernamePasswordAuthenticationToken( "tester", "wrong" ) ) );
        assertThrows( BadCredentialsException.class, () -> provider.authenticate( new UsernamePasswordAuthenticationToken( "nobody", "tester123" ) ) );
    }


    @Test
    public void wrappedProviderHandsOnOrAbstains()
    {
        NamedDelegatingAuthenticationProvider provider = new NamedDelegatingAuthenticationProvider( "Custom", new TestingAuthenticationProvider() );
        Authentication token = new TestingAuthenticationToken( "carl", "carlpw" );
        provider.setEnabled( true );
        // When enabled, the wrapper hands the token on and returns the delegate's result, here the
        // very same token.
        assertSame( token, provider.authenticate( token ) );
        provider.setEnabled( false );
        // When disabled, the wrapper returns null, which ProviderManager reads as abstaining.
        assertNull( provider.authenticate( token ) );
    }


    @Test
    public void wrappedProviderNamesItselfInFailures()
    {
        // The delegate fails with an exception that is not an AuthenticationException.
        AuthenticationProvider failing = new TestingAuthenticationProvider()
        {
            @Override
            public Authentication authenticate( Authentication authentication )
            {
                throw new IllegalStateException( "broken" );
            }
        };
        NamedDelegatingAuthenticationProvider provider = new NamedDelegatingAuthenticationProvider( "Custom", failing );
        provider.setEnabled( true );
        // The wrapper turns that failure into an AuthenticationServiceException whose message
        // contains the provider name Custom.
        Exception e = assertThrows( AuthenticationServiceException.class, () -> provider.authenticate( new TestingAuthenticationToken( "carl", "carlpw" ) ) );
        assertTrue( e.getMessage(), e.getMessage().contains( "Custom" ) );
    }

} // ###### End of class EmbeddedProviderTest ######
