/* Stand-in for the host program's RoleActivityCache, written for this project: the host's roles and
   their activities, read once from roles.properties beside this class. */
package com.itko.lisa.acl;

import com.itko.lisa.acl.standards.permissions.shared.IActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RoleActivityCache {
    private static final RoleActivityCache instance = new RoleActivityCache();
    private final Set<Role> roles = new HashSet<>();

    private RoleActivityCache() {
        for (Map.Entry<String, List<String>> entry : readLists("roles.properties").entrySet()) {
            List<IActivity> activities = new ArrayList<>();
            for (String activity : entry.getValue()) {
                activities.add(() -> activity);
            }
            roles.add(new Role(entry.getKey(), activities));
        }
    }

    public static RoleActivityCache getInstance() {
        return instance;
    }

    public Set<Role> getAllRoles() {
        return roles;
    }

    /** Reads a data file of lines "name = value, value, ..." from beside this class. */
    static Map<String, List<String>> readLists(String resource) {
        Properties properties = new Properties();
        try (InputStream in = RoleActivityCache.class.getResourceAsStream(resource)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, List<String>> lists = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            lists.put(name, Arrays.asList(properties.getProperty(name).trim().split("\\s*,\\s*")));
        }
        return lists;
    }
}
