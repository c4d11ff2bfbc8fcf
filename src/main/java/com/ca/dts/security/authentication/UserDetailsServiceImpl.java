/*
 * Loads a stored DevTest account by username for Spring Security. It converts the database record
 * to a User and copies the record's secure password onto it, so the returned details carry the
 * stored credential for comparison. An unknown username raises a UsernameNotFoundException whose
 * message names that user.
 */
package com.ca.dts.security.authentication;

import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.User;
import com.itko.lisa.acl.model.DbUser;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class UserDetailsServiceImpl implements UserDetailsService
{

    @Override
    public UserDetails loadUserByUsername( String username ) throws UsernameNotFoundException
    {
    	User user = null;
    	
    	DbUser dbUser = AclDbUtility.loadDbUser(username);
    	if (dbUser == null)
    	{
    	    String msg = Messages.getString( "missing.user", username );
            throw new UsernameNotFoundException(msg);
    	}
    	
    	user = AclDbUtility.convertDbUser(dbUser);
    	user.setPassword(dbUser.getSecurePassword());
    	return user;
    }

} // ###### End of class UserDetailsServiceImpl ######
