// Stand-in for the AWS Mobile Client's com.amazonaws.mobile.client.SignOutOptions (the AWS SDK is replaced here):
// the app builds it with no option set.
package com.amazonaws.mobile.client;

public class SignOutOptions {
    private SignOutOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public SignOutOptions build() {
            return new SignOutOptions();
        }
    }
}
