/* Stand-in for the host program's AclDbUtility, written for this project: its user database, kept
   in memory and filled once from users.properties beside this class. */
package com.itko.lisa.acl;

import com.itko.lisa.acl.model.DbUser;
import com.itko.lisa.acl.standards.utils.HashUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AclDbUtility {
    private static final Map<String, DbUser> users = new ConcurrentHashMap<>();

    static {
        for (Map.Entry<String, List<String>> entry : RoleActivityCache.readLists("users.properties").entrySet()) {
            List<String> fields = entry.getValue();
            String securePassword = HashUtils.hashPassword(fields.get(0));
            addDbUser(new DbUser(entry.getKey(), securePassword, fields.subList(1, fields.size())));
        }
    }

    public static void addDbUser(DbUser dbUser) {
        users.put(dbUser.getName(), dbUser);
    }

    public static DbUser loadDbUser(String name) {
        return users.get(name);
    }

    public static void deleteUser(String name) {
        users.remove(name);
    }

    public static User convertDbUser(DbUser dbUser) {
        UserImpl user = new UserImpl(0, dbUser.getName(), dbUser.getName(), null);
        List<Role> roles = new ArrayList<>();
        for (Role role : RoleActivityCache.getInstance().getAllRoles()) {
            if (dbUser.getRoles().contains(role.getName())) {
                roles.add(role);
            }
        }
        user.setRoles(roles);
        return user;
    }
}
