// Stand-in for the AWS Mobile Client's results.SignInResult (the AWS SDK is replaced here): the app only needs
// that sign-in succeeded; it reads nothing from the result.
package com.amazonaws.mobile.client.results;

public class SignInResult {
    public SignInResult() {
    }
}
