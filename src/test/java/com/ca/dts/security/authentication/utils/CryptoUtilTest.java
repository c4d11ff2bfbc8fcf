/*
 * Runs CryptoUtil.main as a command line and checks what it prints: a round trip through -e and
 * -d, and the usage text for bad arguments.
 */
package com.ca.dts.security.authentication.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CryptoUtilTest {
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Sends System.out to a UTF-8 buffer; the finally puts the old stream back even if main
        // throws, so later tests still print normally.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            CryptoUtil.main(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8").trim();
    }

    @Test
    public void encryptsAndDecryptsFromTheCommandLine() throws Exception {
        String encrypted = run("-e", "s3cret").replace("Encrypting s3cret = ", "");
        assertTrue(encrypted, encrypted.startsWith("{cry}"));
        assertEquals("Decrypting " + encrypted + " = s3cret", run("-d", encrypted));
        // Decryption must also accept the token with its {cry} prefix removed, and echo that input
        // back as given.
        String bare = encrypted.substring("{cry}".length());
        assertEquals("Decrypting " + bare + " = s3cret", run("-d", bare));
    }

    @Test
    public void wrongArgumentsPrintTheUsage() throws Exception {
        assertTrue(run("-e").startsWith("Usage:"));
        assertTrue(run("-x", "text").startsWith("Usage:"));
    }
}
