/*
 * Fills a char buffer of the requested length with SecureRandom picks from 62 ASCII letters and
 * digits.
 */
package com.mivolin.musoshare;

import java.security.SecureRandom;

public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final char[] buf;

    public RandomString(int length) {
        SecureRandom random = new SecureRandom();
        buf = new char[length];
        for (int i = 0; i < length; i++) {
            // Each index 0 to 61 is equally likely; a length of 0 leaves the buffer empty.
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
    }
}
