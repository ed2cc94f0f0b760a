/* Stand-in for the outside framework's decryption of the registration page's fields: Base64 decode
 * to UTF-8 (the server replacement's page Base64-encodes them). */
package com.obdera.frame.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtil {

    public static String decrypt(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
