package com.ca.dts.security.authentication;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The login call of the remote registry, made through Retrofit.
 */
public interface AclAuthenticator
{
    /**
     * Sends the user's name and password to the registry as a form.
     *
     * @param username the name of the user
     * @param password the password of the user
     * @return the registry's response, whose JSON body holds the user
     */
    @FormUrlEncoded
    @POST( "/acl/authenticate" )
    Response authenticateAndAuthorize( @Field( "username" ) String username, @Field( "password" ) String password );

} // ###### End of class AclAuthenticator ######
