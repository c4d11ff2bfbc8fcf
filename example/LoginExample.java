/* Example host: loads the providers of a provider definitions file, encrypts their plaintext
   user-password values in place, adds the embedded user database and logs a user in.
   Usage: LoginExample <provider definitions file> <user name> <password> */
import com.ca.dts.security.authentication.AuthenticationProviderFactory;
import com.ca.dts.security.authentication.LdapAuthenticationProviderFactory;
import com.ca.dts.security.authentication.utils.CryptoUtil;
import com.ca.dts.security.authentication.utils.LdapHelper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Exit code 2 marks a usage error, kept apart from the exit code 1 of a refused login.
 */
public class LoginExample {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: LoginExample <provider definitions file> <user name> <password>");
            System.exit(2);
        }
        Path file = Paths.get(args[0]);
        // Only the LDAP factory is offered, so only LDAP elements become providers; in the tests a
        // Custom element yields nothing.
        List<AuthenticationProviderFactory> factories = Collections.singletonList(new LdapAuthenticationProviderFactory());
        List<String> plaintextPasswords = new ArrayList<>();
        // The result is copied into an ArrayList because the embedded provider is appended below.
        // The load also collects the user-password values that are still plaintext, such as
        // readerpw in the tests.
        List<AuthenticationProvider> providers = new ArrayList<>(LdapHelper.loadAuthenticationProviders(file.toUri().toURL(), factories, plaintextPasswords));
        // The file is rewritten only after loading, and only when some value was plaintext;
        // otherwise it is left untouched.
        if (!plaintextPasswords.isEmpty()) {
            CryptoUtil.encryptUserPasswords(file, plaintextPasswords);
        }
        // The embedded provider goes last, so ProviderManager tries the file's providers first, in
        // order, and reaches this one when they return null or fail.
        providers.add(LdapHelper.createEmbeddedProvider());
        try {
            // The first provider to return a non-null login wins.
            Authentication login = new ProviderManager(providers).authenticate(new UsernamePasswordAuthenticationToken(args[1], args[2]));
            System.out.println("Logged in " + login.getName() + " with " + login.getAuthorities());
        } catch (AuthenticationException e) {
            System.out.println("Login failed: " + e.getMessage());
            System.exit(1);
        }
    }
}
