/*
 * Exercises LdapHelper against the ACL classes in com.itko.lisa.acl: choosing roles, creating and
 * deleting users in the in-memory user database, logging in through the embedded provider, and
 * finding roles by name.
 */
package com.ca.dts.security.authentication.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.Role;
import com.itko.lisa.acl.RoleActivityCache;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

public class LdapHelperTest {
    @Test
    public void createdUserLogsInUntilDeleted() {
        // With no roles given, the default role is used; a blank default gives an empty array
        // instead, as the second test checks.
        String[] roles = LdapHelper.getUserRoles(Collections.emptySet(), "Guest");
        assertArrayEquals(new String[] {"Guest"}, roles);
        LdapHelper.createUser("dave", "davepw", roles, true);
        // The login's authorities are expected to be the activities of the user's roles, here only
        // VIEW_REPORTS for Guest.
        Authentication login = LdapHelper.createEmbeddedProvider().authenticate(new UsernamePasswordAuthenticationToken("dave", "davepw"));
        assertEquals(Collections.singleton("VIEW_REPORTS"), AuthorityUtils.authorityListToSet(login.getAuthorities()));
        // Deletion must remove the user from the database, so the next lookup gives null.
        new LdapHelper().deleteUsers(Collections.singleton("dave"));
        assertNull(AclDbUtility.loadDbUser("dave"));
    }

    @Test
    public void rolesAndUsersFollowTheRules() {
        assertArrayEquals(new String[] {"Tester"}, LdapHelper.getUserRoles(Collections.singleton("Tester"), "Guest"));
        assertArrayEquals(new String[0], LdapHelper.getUserRoles(null, " "));
        // With the last argument false, createUser is expected to return null and to add nothing
        // to the database.
        assertNull(LdapHelper.createUser("erin", "erinpw", new String[] {"Guest"}, false));
        assertNull(AclDbUtility.loadDbUser("erin"));
        Set<Role> allRoles = RoleActivityCache.getInstance().getAllRoles();
        assertEquals("Tester", LdapHelper.findRole(allRoles, "Tester").getName());
        // findRole gives null both for a name that no role has and for a null name.
        assertNull(LdapHelper.findRole(allRoles, "Auditor"));
        assertNull(LdapHelper.findRole(allRoles, null));
    }
}
