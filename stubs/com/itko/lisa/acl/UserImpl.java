/* Stand-in for the host program's UserImpl, written for this project: a user whose authorities are
   the activities of its roles. */
package com.itko.lisa.acl;

import com.itko.lisa.acl.standards.permissions.shared.IActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class UserImpl implements User {
    private final String username;
    private String password;
    private List<Role> roles = new ArrayList<>();

    public UserImpl(UserDetails userDetails) {
        this(0, userDetails.getUsername(), userDetails.getUsername(), userDetails.getPassword());
    }

    public UserImpl(int id, String username, String fullName, String password) {
        this.username = username;
        this.password = password;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        Set<GrantedAuthority> authorities = new LinkedHashSet<>();
        for (Role role : roles) {
            for (IActivity activity : role.getActivities()) {
                authorities.add(new SimpleGrantedAuthority(activity.getName()));
            }
        }
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
