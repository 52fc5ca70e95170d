// Stand-in for the AWS Mobile Client's results.Tokens (the AWS SDK is replaced here): the signed-in user's ID token.
package com.amazonaws.mobile.client.results;

public class Tokens {
    private final Token idToken;

    public Tokens(Token idToken) {
        this.idToken = idToken;
    }

    public Token getIdToken() {
        return idToken;
    }
}
