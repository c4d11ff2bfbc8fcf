/*
 * Serves one in-memory LDAP directory for the whole class, on a free port, and builds providers by
 * writing a provider definitions file and a group mappings file into a temporary folder, then
 * loading them with the LDAP factory. Each test writes fresh files, so the directory is the only
 * shared state. Logins are compared as sets of activity names that come from the mapped or default
 * role.
 */
package com.ca.dts.security.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ca.dts.security.authentication.utils.CryptoUtil;
import com.ca.dts.security.authentication.utils.LdapHelper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * LDAP logins through providers loaded from a provider definitions file, against the directory of
 * stubs/directory.ldif.
 */
public class LdapAuthenticationProviderTest
{
    /**
     * writeMappings upper-cases these DNs, so each test also checks that a group matches its
     * mapping regardless of case.
     */
    private static final String ADMINS = "cn=admins,ou=groups,dc=example,dc=com";
    private static final String TESTERS = "cn=testers,ou=groups,dc=example,dc=com";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static InMemoryDirectoryServer directory;


    @BeforeClass
    public static void startDirectory() throws Exception
    {
        // Port 0 takes any free port; writeProviders reads it back through getListenPort.
        directory = LdapDirectory.start( 0 );
    }

    @AfterClass
    public static void stopDirectory()
    {
        // The true argument also closes connections that are still open.
        directory.shutDown( true );
    }


    /**
     * Writes a single role mapping and overwrites any earlier content, which lets one test change
     * a mapping in place.
     */
    private static File writeMappings( File file, String role, String groupDN ) throws Exception
    {
        String xml = "<mappings><mapping role='" + role + "'><groupDN>" + groupDN.toUpperCase() + "</groupDN></mapping></mappings>";
        Files.write( file.toPath(), xml.getBytes( StandardCharsets.UTF_8 ) );
        return file;
    }

    /**
     * The attributes string is spliced into the element's start tag, for example enabled='false',
     * and others is appended after the element, inside the root.
     */
    private static File writeProviders( String attributes, File mappings, String others ) throws Exception
    {
        // Always one LDAP element named Directory, with the reader account and two patterns tried
        // cn first, then uid.
        String xml = "<authentication-providers><authentication-provider name='Directory' type='LDAP' " + attributes + ">"
                        + "<url>ldap://127.0.0.1:" + directory.getListenPort() + "/dc=example,dc=com</url>"
                        + "<user-dn>cn=reader,dc=example,dc=com</user-dn><user-password>readerpw</user-password>"
                        + "<user-dn-pattern>cn={0},ou=people</user-dn-pattern><user-dn-pattern>uid={0},ou=people</user-dn-pattern>"
                        + "<group-search-base>ou=groups</group-search-base>"
                        + "<group-mappings-file>" + mappings + "</group-mappings-file>"
                        + "</authentication-provider>" + others + "</authentication-providers>";
        File file = folder.newFile();
        Files.write( file.toPath(), xml.getBytes( StandardCharsets.UTF_8 ) );
        return file;
    }

    /**
     * The loader fills plaintextPasswords with the definitions file's values that are still
     * plaintext.
     */
    private static List<DevTestAuthenticationProvider> load( File providers, List<String> plaintextPasswords ) throws Exception
    {
        List<AuthenticationProviderFactory> factories = Collections.singletonList( new LdapAuthenticationProviderFactory() );
        return LdapHelper.loadAuthenticationProviders( providers.toURI().toURL(), factories, plaintextPasswords );
    }

    private static DevTestAuthenticationProvider provider( String attributes, File mappings ) throws Exception
    {
        // Index 0 is the Directory element, the only one written here.
        return load( writeProviders( attributes, mappings, "" ), new ArrayList<>() ).get( 0 );
    }

    private static Set<String> login( DevTestAuthenticationProvider provider, String username, String password )
    {
        // A null result from authenticate would fail here with a NullPointerException.
        return AuthorityUtils.authorityListToSet( provider.authenticate( new UsernamePasswordAuthenticationToken( username, password ) ).getAuthorities() );
    }

    private static Set<String> set( String... values )
    {
        return new HashSet<>( Arrays.asList( values ) );
    }


    @Test
    public void mappedPersonLogsInWithTheRolesActivities() throws Exception
    {
        DevTestAuthenticationProvider provider = provider( "", writeMappings( folder.newFile(), "Tester", TESTERS ) );
        // bob belongs to testers, which maps to Tester, giving RUN_TESTS and VIEW_REPORTS.
        assertEquals( set( "RUN_TESTS", "VIEW_REPORTS" ), login( provider, "bob", "bobpw" ) );
        assertThrows( BadCredentialsException.class, () -> login( provider, "bob", "wrong" ) );
    }


    @Test
    public void unmappedPersonsAreRefusedOrGetTheDefaultRole() throws Exception
    {
        File mappings = writeMappings( folder.newFile(), "Administrator", ADMINS );
        DevTestAuthenticationProvider rejecting = provider( "", mappings );
        // The only mapping is for admins and carol's groups match none of it, so she is refused;
        // refusal is the outcome when rejectUnmappedUsers is not given.
        assertThrows( InvalidRoleAssignmentException.class, () -> login( rejecting, "carol", "carolpw" ) );
        DevTestAuthenticationProvider defaulting = provider( "rejectUnmappedUsers='false' defaultRole='Guest'", mappings );
        // With refusal off, carol gets the default role Guest, whose only activity is
        // VIEW_REPORTS.
        assertEquals( set( "VIEW_REPORTS" ), login( defaulting, "carol", "carolpw" ) );
    }


    @Test
    public void authenticateOnlyTakesTheUserFromTheDatabase() throws Exception
    {
        // The directory only checks the password: bob gets the database's VIEW_REPORTS despite the
        // Administrator mapping, and alice, who isn't in the database, is not found.
        DevTestAuthenticationProvider provider = provider( "authenticateOnly='true'", writeMappings( folder.newFile(), "Administrator", TESTERS ) );
        assertEquals( set( "VIEW_REPORTS" ), login( provider, "bob", "bobpw" ) );
        assertThrows( UsernameNotFoundException.class, () -> login( provider, "alice", "alicepw" ) );
    }


    @Test
    public void definitionsFileGivesProvidersAndItsPasswordsAreEncrypted() throws Exception
    {
        File mappings = writeMappings( folder.newFile(), "Tester", TESTERS );
        String custom = "<authentication-provider name='Other' type='Custom'/>";
        File providers = writeProviders( "enabled='false' defaultRole='Guest' autoAddUsers='false'", mappings, custom );
        List<String> plaintextPasswords = new ArrayList<>();
        List<DevTestAuthenticationProvider> loaded = load( providers, plaintextPasswords );
        // The Custom element has no factory that supports it and is dropped.
        assertEquals( 1, loaded.size() );
        DevTestLdapAuthenticationProvider provider = (DevTestLdapAuthenticationProvider) loaded.get( 0 );
        assertEquals( "Directory", provider.getName() );
        assertEquals( ProviderType.LDAP, provider.getType() );
        assertFalse( provider.getEnabled() );
        assertFalse( provider.getAutoAddUsers() );
        assertFalse( provider.getAuthenticateOnly() );
        // The file omits rejectUnmappedUsers, yet the loaded value is true.
        assertTrue( provider.getRejectUnmappedUsers() );
        assertEquals( "Guest", provider.getDefaultRole() );
        // Only the reader's password is reported as plaintext.
        assertEquals( Collections.singletonList( "readerpw" ), plaintextPasswords );

        CryptoUtil.encryptUserPasswords( providers.toPath(), plaintextPasswords );
        String rewritten = new String( Files.readAllBytes( providers.toPath() ), StandardCharsets.UTF_8 );
        assertTrue( rewritten, rewritten.contains( "<user-password>{cry}" ) && ! rewritten.contains( "readerpw" ) );
        // The list is cleared so that the reload's result can be checked on its own; it stays
        // empty because the value is now encrypted.
        plaintextPasswords.clear();
        DevTestLdapAuthenticationProvider reloaded = (DevTestLdapAuthenticationProvider) load( providers, plaintextPasswords ).get( 0 );
        assertTrue( plaintextPasswords.isEmpty() );
        // The file sets enabled to false. A successful login then shows that the encrypted reader
        // password still binds.
        reloaded.setEnabled( true );
        assertEquals( set( "RUN_TESTS", "VIEW_REPORTS" ), login( reloaded, "bob", "bobpw" ) );
    }


    @Test
    public void editedMappingsApplyToTheNextLogin() throws Exception
    {
        File mappings = writeMappings( folder.newFile(), "Tester", TESTERS );
        DevTestAuthenticationProvider provider = provider( "rejectUnmappedUsers='false' defaultRole='Guest'", mappings );
        assertEquals( set( "RUN_TESTS", "VIEW_REPORTS" ), login( provider, "bob", "bobpw" ) );
        // The mappings file is rewritten in place, so Tester becomes Administrator and
        // MANAGE_USERS is added.
        writeMappings( mappings, "Administrator", TESTERS );
        assertEquals( set( "MANAGE_USERS", "RUN_TESTS", "VIEW_REPORTS" ), awaitLogin( provider, set( "MANAGE_USERS", "RUN_TESTS", "VIEW_REPORTS" ) ) );
        // With the file deleted, no mapping applies and bob falls back to Guest.
        Files.delete( mappings.toPath() );
        assertEquals( set( "VIEW_REPORTS" ), awaitLogin( provider, set( "VIEW_REPORTS" ) ) );
    }

    private static Set<String> awaitLogin( DevTestAuthenticationProvider provider, Set<String> expected ) throws InterruptedException
    {
        Set<String> authorities = login( provider, "bob", "bobpw" );
        // Polls up to 100 times, 100 ms apart, about 10 s in all, because a changed file need not
        // be picked up at once. The last set is returned so that a failing assert shows what was
        // actually granted.
        for( int i = 0; i < 100 && ! expected.equals( authorities ); i++ )
        {
            Thread.sleep( 100 );
            authorities = login( provider, "bob", "bobpw" );
        }
        return authorities;
    }

} // ###### End of class LdapAuthenticationProviderTest ######
