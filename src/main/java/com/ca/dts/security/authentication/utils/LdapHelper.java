/*
 * Static helpers for LDAP-based sign-in. They parse XML that maps group DNs to DevTest roles and
 * XML that defines authentication providers, build providers through factories, and turn a user's
 * groups into role names and granted authorities taken from the role activity cache.
 * loadAuthenticationProviders turns each authentication-provider element into a
 * ConfigurationElement, records any user-password lacking the {cry} prefix, and hands the element
 * to the first factory that supports its type. Other methods create or delete users in the DevTest
 * database, pick roles with a default fallback, and start a daemon file-watcher thread.
 */
package com.ca.dts.security.authentication.utils;

import com.ca.dts.security.authentication.AuthenticationProviderFactory;
import com.ca.dts.security.authentication.ConfigurationElement;
import com.ca.dts.security.authentication.DevTestAuthenticationProvider;
import com.ca.dts.security.authentication.FileWatcher;
import com.ca.dts.security.authentication.HashedPasswordEncoder;
import com.ca.dts.security.authentication.Messages;
import com.ca.dts.security.authentication.NamedDelegatingAuthenticationProvider;
import com.ca.dts.security.authentication.ProviderType;
import com.ca.dts.security.authentication.UserDetailsServiceImpl;
import com.itko.lisa.acl.AclDbUtility;
import com.itko.lisa.acl.Role;
import com.itko.lisa.acl.RoleActivityCache;
import com.itko.lisa.acl.User;
import com.itko.lisa.acl.standards.permissions.shared.IActivity;
import com.itko.lisa.acl.standards.utils.UserUtils;
import com.itko.util.AESCrypto;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class LdapHelper {
    private static final Logger log = LoggerFactory.getLogger(LdapHelper.class);
    private static final String MAPPING_ELEMENT = "mapping";
    private static final String ROLE_ATTR = "role";
    private static final String GROUPDN_ELEMENT = "groupDN";
    private static final String AUTHENTICATION_PROVIDER_ELEMENT = "authentication-provider";
    private static final String CRYPT_PREFIX = "{cry}";

    /**
     * Returns a map from trimmed, lower-cased group DN text to the set of role names whose mapping
     * lists it. A DN under several mappings collects all their roles, e.g. cn=Admins listed under
     * roles A and B gives cn=admins -> {A, B}. A mapping without a role attribute adds null.
     */
    public static Map<String, Set<String>> loadLdapMappings(URL url) throws JDOMException, IOException {
        Map<String, Set<String>> groupDNMap = new HashMap<String, Set<String>>();
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(url);
        Element rootNode = document.getRootElement();

        List<?> mappingList = rootNode.getChildren(MAPPING_ELEMENT);
        for (int i = 0; i < mappingList.size(); i++) {
            Element mapping = (Element) mappingList.get(i);
            String roleName = mapping.getAttributeValue(ROLE_ATTR);
            List<?> groupDNList = mapping.getChildren(GROUPDN_ELEMENT);
            for (int j = 0; j < groupDNList.size(); j++) {
                Element groupDN = (Element) groupDNList.get(j);
                // Lower-cased so that mapDistinguisedNamedGroupsToRoles, which lower-cases each
                // incoming group, finds it regardless of case.
                String dn = groupDN.getTextTrim().toLowerCase();

                Set<String> roleList = groupDNMap.get(dn);
                if (roleList == null) {
                    roleList = new HashSet<String>();
                    groupDNMap.put(dn, roleList);
                }
                roleList.add(roleName);
            }
        }
        return groupDNMap;
    }

    /**
     * Plaintext passwords are appended to the caller's list, not returned. Elements whose type no
     * factory supports are skipped, but a type name that is not a ProviderType constant makes
     * getType throw, which aborts the whole load.
     */
    public static List<DevTestAuthenticationProvider> loadAuthenticationProviders(URL url, List<AuthenticationProviderFactory> factories,
            List<String> unencrpytedUserPasswordsList) throws JDOMException, IOException {

        List<DevTestAuthenticationProvider> providers = new ArrayList<DevTestAuthenticationProvider>();
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(url);
        Element rootNode = document.getRootElement();
        List<Element> children = rootNode.getChildren(AUTHENTICATION_PROVIDER_ELEMENT);
        for (Element element : children) {
            DevTestAuthenticationProvider provider = null;
            ConfigurationElement ce = createConfigurationElement(element);

            // Test for unencrypted user password
            String password = getUnencrpytedUserPassword(ce);
            if (password != null) {
                unencrpytedUserPasswordsList.add(password);
            }
            ProviderType type = getType(ce);
            provider = createProvider(factories, type, ce);
            if (provider != null) {
                providers.add(provider);
            }
        }

        return providers;
    }
    

	/**
	 * Returns the provider made by the first factory, in list order, whose supports accepts the
	 * type. Returns null if no factory does, or if that factory itself returns null.
	 */
	public static DevTestAuthenticationProvider createProvider(List<AuthenticationProviderFactory> factories, ProviderType type,
			ConfigurationElement ce) {
		DevTestAuthenticationProvider provider = null;
		for (AuthenticationProviderFactory factory : factories) {
            if (factory.supports(type)) {
                provider = factory.create(ce);
                break;
            }
        }
		return provider;
	}
	
	public static ProviderType getType(ConfigurationElement ce) {
		String type = ce.getAsString("type");
		// valueOf needs the exact constant name, so a misspelled or differently cased type throws
		// IllegalArgumentException.
		return ProviderType.valueOf(type);
	}

	public static String getUnencrpytedUserPassword(ConfigurationElement ce) {
		String password = ce.getAsString("user-password");
		// A password counts as plaintext when it is present and does not start with {cry}. No
		// trimming is done here, unlike in decryptUserPassword.
		return password != null && !password.startsWith(CRYPT_PREFIX) ? password : null;
	}

	public static ConfigurationElement createConfigurationElement(Element element) {
		ConfigurationElement ce = new ConfigurationElement();
		String name = element.getAttributeValue("name");
		// Missing attributes get defaults: autoAddUsers, enabled and rejectUnmappedUsers become
		// true, authenticateOnly false, and defaultRole empty. name, type and factory-class have
		// no default and may be null.
		String autoAddUsers = element.getAttributeValue("autoAddUsers", "true");
		String authenticateOnly = element.getAttributeValue("authenticateOnly", "false");
		String enabled = element.getAttributeValue("enabled", "true");
		String type = element.getAttributeValue("type");
		String factoryClass = element.getAttributeValue("factory-class");
		String defaultRole = element.getAttributeValue("defaultRole", "");
		String rejectUnmappedUsers = element.getAttributeValue("rejectUnmappedUsers", "true");

		ce.put("name", name);
		ce.put("autoAddUsers", autoAddUsers);
		ce.put("authenticateOnly", authenticateOnly);
		ce.put("enabled", enabled);
		ce.put("type", type);
		ce.put("factory-class", factoryClass);
		ce.put("defaultRole", defaultRole);
		ce.put("rejectUnmappedUsers", rejectUnmappedUsers);
		
		List<String> userDnPatternsList = new ArrayList<>();
		// Each child element is stored under its own name with its trimmed text. The exception is
		// user-dn-pattern, whose repeats are gathered in document order into one String array.
		for ( Iterator<?> i = element.getChildren().iterator(); i.hasNext(); ) {
			Element e = (Element) i.next();
			String elementName = e.getName();
			String value = e.getTextTrim();
			if ("user-dn-pattern".equals(elementName)) {
				userDnPatternsList.add(value);
			} else {
				ce.put(elementName, value);
			}
		}
		
		// The key is left unset when no pattern was given, rather than holding an empty array.
		if (!userDnPatternsList.isEmpty()) {
			String[] userDnPatterns = userDnPatternsList.toArray(new String[userDnPatternsList.size()]);
			ce.put("user-dn-pattern", userDnPatterns);
		}
		
		return ce;
	}
	
    /**
     * Returns the input unchanged unless, after trimming, it starts with {cry}. In that case the
     * rest is trimmed and decrypted, e.g. " {cry} abc " decrypts "abc". A decryption failure is
     * logged with the provider name and rethrown unchecked.
     */
    public static String decryptUserPassword(String name, String userPassword) {
        String result = userPassword;
        if ((userPassword != null) && (userPassword.trim().startsWith(CRYPT_PREFIX))) {
            String encryptedPassword = userPassword.trim().substring(CRYPT_PREFIX.length()).trim();
            try {
                result = AESCrypto.decrypt(encryptedPassword);
            } catch (Exception e) {
                String msg = Messages.getString("auth.provider.password.decrypt.error", name); //$NON-NLS-1$
                log.error(msg, e);
                throw new RuntimeException(msg, e);
            }
        }
        return result;
    }	
	
	
    /**
     * Wraps a Spring DaoAuthenticationProvider that looks users up through UserDetailsServiceImpl
     * and checks passwords with HashedPasswordEncoder. The wrapper is enabled and does not reject
     * unmapped users or auto-add users.
     */
    public static DevTestAuthenticationProvider createEmbeddedProvider() {
        UserDetailsServiceImpl userDetailsService = new UserDetailsServiceImpl();
        HashedPasswordEncoder passwordEncoder = new HashedPasswordEncoder();
        DaoAuthenticationProvider delegate = new DaoAuthenticationProvider();
        delegate.setUserDetailsService(userDetailsService);
        delegate.setPasswordEncoder(passwordEncoder);
        try {
            // afterPropertiesSet asserts that the user details service was set, and its checked
            // exception is rethrown unchecked.
            delegate.afterPropertiesSet();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String name = "Embedded DevTest Database";
        NamedDelegatingAuthenticationProvider provider = new NamedDelegatingAuthenticationProvider(name, delegate);
        provider.setEnabled(true);
        provider.setType(ProviderType.Embedded);
        provider.setRejectUnmappedUsers(false);
        provider.setAutoAddUsers(false);
        return provider;
    }	
	

    /**
     * Delete the specified user(s) from the DevTest database
     * 
     * @param userNames
     */
    public void deleteUsers(Collection<String> userNames) {
        // A null collection does nothing. Each name is logged before AclDbUtility.deleteUser is
        // called for it. Unlike the other helpers, this is an instance method.
        if (userNames != null) {
            for (String userName : userNames) {
                String msg = String.format(Messages.getString("deleting.user.id.from.db"), userName);
                log.info(msg);
                AclDbUtility.deleteUser(userName);
            }
        }
    }
    

    /**
     * Map the LDAP distinguished name groups to DevTest roles.
     * 
     * @param groupDNMap
     * @param groups
     * @param authorities
     */
    public static Set<String> mapDistinguisedNamedGroupsToRoles(Map<String, Set<String>> groupDNMap, 
            Collection<String> groups, Set<GrantedAuthority> authorities) {
        // The returned set holds every mapped role name, even one missing from the role cache.
        // Authorities gain activities only from roles that the cache actually contains.
        Set<String> matchedRoles = new HashSet<String>();
        RoleActivityCache rac = RoleActivityCache.getInstance();
        @SuppressWarnings("unchecked")
        Set<Role> allRoles = rac.getAllRoles();
        for (String group : groups) {
            // Add the authorities for the group
            addAuthorities(groupDNMap, authorities, allRoles, group.toLowerCase(), matchedRoles);
        }
        return matchedRoles;
    }    
    

    /**
     * Add authorities for the specified group
     * 
     * @param groupDNMap
     * @param authorities
     * @param allRoles
     * @param group
     * @param matchedRoles
     */
    @SuppressWarnings("unchecked")
    public static void addAuthorities(Map<String, Set<String>> groupDNMap, Set<GrantedAuthority> authorities, Set<Role> allRoles, String group,
            Set<String> matchedRoles) {
        // A null map adds nothing. The group must already be lower-case to match the keys from
        // loadLdapMappings, and every cached role with a matching name contributes its activities.
        if (groupDNMap != null) {
            Set<String> roleSet = groupDNMap.get(group);
            if (roleSet != null) {
                // For each role found in the mapping...
                for (String roleName : roleSet) {
                    matchedRoles.add(roleName);
                    for (Role role : allRoles) {
                        if (role.getName().equals(roleName)) {
                            // Add the authorities
                            addActivities(authorities, role.getActivities());
                        }
                    }
                }
            }
        }
    }

	
    /**
     * Does nothing if either argument is null. SimpleGrantedAuthority instances are equal when
     * their authority strings are equal, so an activity shared by several roles is added once.
     */
    public static void addActivities(Set<GrantedAuthority> authorities, List<IActivity> activities) {
        if ((authorities != null) && (activities != null)) {
            for (IActivity activity : activities) {
                String name = activity.getName();
                SimpleGrantedAuthority authority = new SimpleGrantedAuthority(name);
                if (!authorities.contains(authority)) {
                    authorities.add(authority);
                }
            }
        }
    }	
	
    /**
     * Create the specified user with the specified password.
     * 
     * @param username
     * @param password
     * @param roles
     * @param autoAddUsers
     * @return
     */
    public static User createUser(String username, String password, String[] roles, boolean autoAddUsers) {
        // Returns null without touching the database when autoAddUsers is false. A null password
        // is replaced by a random UUID string, so the account is created with a password no caller
        // knows.
        User user = null;
        if (autoAddUsers) {
            if (password == null) {
                password = UUID.randomUUID().toString();
            }
            user = UserUtils.addUser(username, password, true, roles);
        }
        return user;
    }    
	

    /**
     * Get the matched roles, or the default role if no roles matched.
     * 
     * @param matchedRoles
     * @param defaultRole
     * @return
     */
    public static String[] getUserRoles(Set<String> matchedRoles, String defaultRole) {
        // Falls back to defaultRole only when nothing matched and it is not blank. For example, an
        // empty set with "Guest" gives ["Guest"], and an empty set with "  " gives []. Order from
        // a HashSet is unspecified.
        String[] roles = (matchedRoles != null) ? matchedRoles.toArray(new String[matchedRoles.size()]) : new String[0];
        if ((roles.length == 0) && (defaultRole != null) && (defaultRole.trim().length() > 0)) {
            roles = new String[] { defaultRole };
        }
        return roles;
    }    
	

    public static FileWatcher createFileWatcher(String file, FileWatcher.FileChangeListener listener) {
        Path filePath = Paths.get(file);
        FileWatcher fileWatcher = new FileWatcher(filePath, listener);
        // The thread is named after the file, e.g. "users.xml Watcher". It is a daemon, so it does
        // not keep the JVM running.
        Thread t = new Thread(fileWatcher, filePath.getFileName() + " Watcher");
        t.setDaemon(true);
        t.start();
        return fileWatcher;
    }	
    

    public static Role findRole(Set<Role> allRoles, String roleName) {
        Role role = null;
        // Returns the first role whose name equals roleName exactly, or null when none match or
        // roleName is null.
        for (Role r : allRoles) {
            if (roleName != null && roleName.equals(r.getName())) {
                role = r;
                break;
            }
        }
        return role;
    }
}
