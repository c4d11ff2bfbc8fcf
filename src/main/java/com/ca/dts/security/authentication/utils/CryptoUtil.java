/*
 * Rewrites a file so that given plaintext strings appear in AES-encrypted form behind a {cry}
 * prefix, and also serves as a command-line tool that encrypts or decrypts one value.
 * encryptUserPasswords streams the file line by line into a temporary file in the same directory,
 * substituting each non-empty string, then moves that file over the original. main dispatches on
 * -e or -d and prints usage for anything else, including a wrong argument count.
 */
package com.ca.dts.security.authentication.utils;

import com.itko.util.AESCrypto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoUtil {
    /**
     * Encrypt a list of sensitive strings
     * 
     * @param path
     * @param userPasswords
     * @throws IOException
     */
    public static void encryptUserPasswords(Path path, List<String> userPasswords) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // readLine strips line endings, so every line is rewritten with the platform separator. A
        // file with other endings is converted, and a last line without an ending gains one.
        String nl = System.getProperty("line.separator");
        // The temporary file is created in the target's directory and named from the target's file
        // name, and it is what the final move installs.
        Path tempFile = Files.createTempFile(path.getParent(), path.getFileName().toString(), null);
        try (BufferedReader br = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            try (BufferedWriter bw = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    for (String userPassword : userPasswords) {
                        if (userPassword.isEmpty()) {
                            continue;
                        }
                        String encrypted = "{cry}" + AESCrypto.encrypt(userPassword);
                        // replace substitutes every occurrence in the line, and later entries in
                        // the list see the line as already rewritten by earlier ones.
                        line = line.replace(userPassword, encrypted);
                    }
                    bw.write(line + nl);
                }
            }
        } catch (Exception e) {
            // A failed copy is deleted and the original left untouched.
            Files.deleteIfExists(tempFile);
            throw e;
        }
        // Reached only after both streams have closed without error, so the original is replaced
        // only by a complete copy.
        Files.move(tempFile, path, StandardCopyOption.REPLACE_EXISTING);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            doHelp();
        } else if (args[0].equals("-e")) {
            String encrypted = AESCrypto.encrypt(args[1]);
            System.out.format("Encrypting %s = {cry}%s%n", args[1], encrypted);
        } else if (args[0].equals("-d")) {
            String encrypted = args[1];
            String prefix = "{cry}";
            // The prefix is optional, so both {cry}value and a bare value decrypt the same way.
            if (encrypted.startsWith(prefix)) {
                encrypted = encrypted.substring(prefix.length()).trim();
            }
            String decrypted = AESCrypto.decrypt(encrypted);
            System.out.format("Decrypting %s = %s%n", args[1], decrypted);
        } else {
            doHelp();
        }
    }

    private static void doHelp() {
        System.out.format("Usage: java -cp <classpath> %s [-e | -d] <text>%n", CryptoUtil.class.getName());
        System.out.format("    -e - encrypt the <text> argument%n");
        System.out.format("    -d - decrypt the <text> argument%n");
    }
}
