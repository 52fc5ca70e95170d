// Stand-in for the AWS Mobile Client's results.Token (the AWS SDK is replaced here): the claims of a token (the
// user's attributes and sub), read by name.
package com.amazonaws.mobile.client.results;

import java.util.HashMap;
import java.util.Map;

public class Token {
    private final Map<String, String> claims;

    public Token(Map<String, String> claims) {
        this.claims = new HashMap<>(claims);
    }

    /** The claim's value, or null when the token has no such claim. */
    public String getClaim(String key) {
        return claims.get(key);
    }
}
