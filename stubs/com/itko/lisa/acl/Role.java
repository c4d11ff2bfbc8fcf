/* Stand-in for the host program's Role, written for this project: a named set of activities. */
package com.itko.lisa.acl;

import com.itko.lisa.acl.standards.permissions.shared.IActivity;

import java.util.List;

public class Role {
    private final String name;
    private final List<IActivity> activities;

    public Role(String name, List<IActivity> activities) {
        this.name = name;
        this.activities = activities;
    }

    public String getName() {
        return name;
    }

    public List<IActivity> getActivities() {
        return activities;
    }
}
