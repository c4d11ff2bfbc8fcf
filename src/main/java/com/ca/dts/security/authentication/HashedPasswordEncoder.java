package com.ca.dts.security.authentication;

import com.itko.lisa.acl.standards.utils.HashUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Implements the PasswordEncoder interface to provide a hashed String for a raw password
 */
public class HashedPasswordEncoder implements PasswordEncoder 
{
	
	private static Logger log = LoggerFactory.getLogger(HashedPasswordEncoder.class);
	
	/** {@inheritDoc} */
	// generate a hashed String from the rawPassword
	// calls HashUtils.hashPassword(rawPassword.toString())
	@Override
	public String encode(CharSequence rawPassword) 
	{
		String result = null;
		try 
		{
			// A null password fails here and is rethrown through handleException.
			result = HashUtils.hashPassword(rawPassword.toString());
		} 
		catch (Exception e) 
		{
		    handleException( e );
		}
		// Never null when reached: every failure path throws through handleException.
		return result;
	}

	/** {@inheritDoc} */
    // generate a hashed String from the rawPassword and compare it to
	// the encodedPassword to see if they match
    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) 
    {
        boolean result = false;
        try 
        {
            String value = HashUtils.hashPassword(rawPassword.toString());
            // Matching relies on hashPassword always producing the same output for the same input.
            result = value.equals(encodedPassword);
        } 
        catch (Exception e) 
        {
            handleException( e );
        }
        return result;
    }

    
    // the raw password is masked so that it never reaches the log or the exception message
    private void handleException( Exception e )
    {
        String msg = Messages.getString( "password.hashing.encoding.error", "********" );
        log.error( msg, e );
        throw new RuntimeException( msg, e );
    }
    
    
}
