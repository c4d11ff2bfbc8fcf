package com.ca.dts.security.authentication;

/**
 * An enumeration of the possible CA DevTest directory service providers
 */
public enum ProviderType
{
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal() values.
     */
    Embedded       // the CA DevTest embedded user directory
    ,Legacy        // legacy authentication
    ,LDAP          // LDAP directory service
    ,ActiveDirectory // Microsoft Active Directory directory service
    ,Custom        // A Custom CA DevTest AuthenticationProvider

}
