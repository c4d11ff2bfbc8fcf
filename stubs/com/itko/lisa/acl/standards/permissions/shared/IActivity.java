/* Stand-in for the host program's IActivity, written for this project: a named permission. */
package com.itko.lisa.acl.standards.permissions.shared;

public interface IActivity {
    String getName();
}
