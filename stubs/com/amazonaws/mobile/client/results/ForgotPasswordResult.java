// Stand-in for the AWS Mobile Client's results.ForgotPasswordResult (the AWS SDK is replaced here): after
// forgotPassword its parameters say where the reset code went; after confirmForgotPassword they are null.
package com.amazonaws.mobile.client.results;

public class ForgotPasswordResult {
    private final UserCodeDeliveryDetails parameters;

    public ForgotPasswordResult(UserCodeDeliveryDetails parameters) {
        this.parameters = parameters;
    }

    public UserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return parameters == null ? "ForgotPasswordResult{DONE}" : "ForgotPasswordResult{" + parameters + "}";
    }
}
