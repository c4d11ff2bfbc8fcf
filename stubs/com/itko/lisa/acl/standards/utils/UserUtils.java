/* Stand-in for the host program's UserUtils, written for this project: adds a user to the stand-in
   user database. */
package com.itko.lisa.acl.standards.utils;

import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.User;
import com.itko.lisa.acl.model.DbUser;

import java.util.Arrays;

public class UserUtils {
    public static User addUser(String username, String password, boolean hashPassword, String[] roles) {
        String securePassword = hashPassword ? HashUtils.hashPassword(password) : password;
        DbUser dbUser = new DbUser(username, securePassword, Arrays.asList(roles));
        AclDbUtility.addDbUser(dbUser);
        return AclDbUtility.convertDbUser(dbUser);
    }
}
