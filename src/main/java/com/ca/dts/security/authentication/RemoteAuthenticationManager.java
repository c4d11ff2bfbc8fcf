/*
 * Authenticates a username and password by calling a remote registry over HTTP through a Retrofit
 * client, and turns the registry's JSON answer into a DevTest user token. The constructor builds
 * the registry address from the given host plus the web server port and HTTPS setting, then
 * creates the AclAuthenticator proxy that authenticate uses. authenticate sends the credentials,
 * treats any status other than 200 as bad credentials, and parses the body with createUser into a
 * UserImpl whose roles are the known DevTest roles named in the answer. Transport and parsing
 * failures surface as AuthenticationServiceException, which keeps a broken registry apart from a
 * wrong password.
 */
package com.ca.dts.security.authentication;

import com.ca.dts.security.authentication.utils.LdapHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itko.lisa.acl.Role;
import com.itko.lisa.acl.RoleActivityCache;
import com.itko.lisa.acl.UserImpl;
import com.itko.util.env.EnvProperties;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;


import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * AuthenticationManager that authenticates against a remote registry.
 */
public class RemoteAuthenticationManager implements AuthenticationManager
{
	
	/**
	 * Property names read from EnvProperties; when they are absent, plain HTTP and port 1505 are
	 * used.
	 */
	private static final String LISA_WEBSERVER_PORT = "lisa.webserver.port";
	private static final String LISA_WEBSERVER_HTTPS_ENABLED = "lisa.webserver.https.enabled";

	private static final String DEFAULT_WEBSERVER_PORT = "1505";
	private static final int HTTP_STATUS_OK = 200;

	/**
	 * Member names expected in the registry's JSON user object.
	 */
	private static final String UNIQUE_ID = "uniqueId";
	private static final String NAME = "name";
	private static final String ASSIGNED_ROLES = "assignedRoles";
	
	/**
	 * Set by initializeAuthenticationManager during construction; protected so subclasses can
	 * reach or replace the proxy.
	 */
	protected AclAuthenticator aclAuthenticator;

	public RemoteAuthenticationManager( String host )
	{
	    String registryUrl = getRegistryUrl( host );
		initializeAuthenticationManager(registryUrl);
		
		
	}
	
	protected String getRegistryUrl( String host )
	{
	    boolean httpsEnabled = Boolean.valueOf( EnvProperties.getProperty( LISA_WEBSERVER_HTTPS_ENABLED,"false" ) );
        String scheme = httpsEnabled ? "https" : "http";
        String port = EnvProperties.getProperty( LISA_WEBSERVER_PORT, DEFAULT_WEBSERVER_PORT );
		return String.format( "%s://%s:%s", scheme, host, port );
	}
	
	protected void initializeAuthenticationManager(String registryUrl)
	{
	    // The adapter binds the AclAuthenticator interface to the registry endpoint, so every call
	    // through the proxy goes to that address.
	    OkHttpClient okHttpClient = createOkHttpClient();
	    OkClient okClient = new OkClient(okHttpClient);
        RestAdapter restAdapter = new RestAdapter.Builder()
	                                                            .setEndpoint( registryUrl )
	                                                            .setClient( okClient )
	                                                            .build();
		aclAuthenticator = restAdapter.create(AclAuthenticator.class);
	}
	
	
    protected OkHttpClient createOkHttpClient()
    {
        OkHttpClient okHttpClient = null;
        try
        {
            okHttpClient = new OkHttpClient();
        }
        catch (Exception e)
        {
            // A failure to create the client is reported as an authentication service error, so
            // constructing the manager fails with it.
            throw new AuthenticationServiceException( e.getMessage(), e );
        }
        
        return okHttpClient;
    }

	

	@Override
	public Authentication authenticate( Authentication authenticationToken ) throws AuthenticationException
	{
	    String username = null;
	    Object object = authenticationToken.getPrincipal();
	    // A UserDetails principal gives its username; any other principal, such as a plain string
	    // from a form login, is used through toString.
	    if( object instanceof UserDetails )
	    {
	        username = ((UserDetails)object).getUsername();
	    }
	    else
	    {
	        username = object.toString();
	    }
	    
	    String password = authenticationToken.getCredentials().toString();
		Response response = null;
		try
		{
			// A RetrofitError, such as a connection failure, means the registry could not be
			// asked, so it is reported as a service error rather than as wrong credentials.
			response = aclAuthenticator.authenticateAndAuthorize( username, password );
		}
		catch (RetrofitError e)
		{
		    String msg = Messages.getString( "error.authenticating.with.username", username );
			throw new AuthenticationServiceException( msg, e );
		}
		
		// Only exactly 200 counts as success; any other status, 201 included, becomes a
		// BadCredentialsException that carries the HTTP reason phrase.
		if( response.getStatus() != HTTP_STATUS_OK )
		{
			String msg = response.getReason();
			throw new BadCredentialsException( msg );
		}
		
		UserImpl user = null;
		try
		{
			TypedInput body = response.getBody();
			if( null == body )
			{
			    String msg = Messages.getString( "error.null.user.body" );
				throw new IllegalStateException( msg );
			}
			// Any failure in this block, including the IllegalStateException for an empty body or
			// a missing JSON member, is wrapped as a service error that names the user.
			user = createUser(body);
		}
		catch (Exception e)
		{
		    String msg = Messages.getString( "error.authenticating.with.username", username );
			throw new AuthenticationServiceException( msg, e );
		}

		// createUser as shown always returns a user; this check covers an override that returns
		// null.
		if( null == user )
		{
		    String msg = Messages.getString( "invalid.username.or.password" );
		    throw new BadCredentialsException( msg );
		}
		
		// The returned token holds the UserImpl as principal and the raw password as credentials,
		// with the user's roles as authorities.
		return new UsernamePasswordAuthenticationToken(user, password, user.getAuthorities());
	}
	

	
	protected UserImpl createUser(TypedInput body) throws IOException
	{
		UserImpl user = null;
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse( new InputStreamReader(body.in()) );
		JsonObject jsonUser = jsonElement.getAsJsonObject();
				
		// For a body such as {"uniqueId":"u1","name":"tester","assignedRoles":["Admin","Other"]},
		// the user gets id u1, name tester, and each of the two roles that findRole finds among
		// the known roles; a missing member makes get return null, and the next lines then throw.
		JsonElement jsonUniqueId = jsonUser.get( UNIQUE_ID );
		JsonElement jsonName = jsonUser.get( NAME );
		JsonElement jsonAssignedRoles = jsonUser.get( ASSIGNED_ROLES );
		
		
		String uniqueId = jsonUniqueId.getAsString();
		String name = jsonName.getAsString();

	    RoleActivityCache rac = RoleActivityCache.getInstance();
	    Set<Role> allRoles = rac.getAllRoles();
		
		List<Role> roles = new ArrayList<Role>();
		JsonArray assignedRolesJsonArray = jsonAssignedRoles.getAsJsonArray();
		
		// Role names with no known DevTest role are dropped without notice, so a registry role
		// unknown here grants nothing.
		for( int i = 0; i < assignedRolesJsonArray.size(); i++ )
		{
			String roleName = assignedRolesJsonArray.get(i).getAsString();
            Role role = LdapHelper.findRole( allRoles, roleName );
            if( null != role )
            {
                roles.add(role);
            }
		}
		
		user = new UserImpl(-1, uniqueId, name, null);
		user.setRoles(roles);
		return user;
	}

} // ###### End of class RemoteAuthenticationManager ######
