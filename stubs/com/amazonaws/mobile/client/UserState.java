// Stand-in for the AWS Mobile Client's com.amazonaws.mobile.client.UserState (the AWS SDK is replaced here).
// The stand-in reports SIGNED_IN or SIGNED_OUT; the other states are the ones the app's switches name.
package com.amazonaws.mobile.client;

public enum UserState {
    SIGNED_IN, SIGNED_OUT, SIGNED_OUT_FEDERATED_TOKENS_INVALID, SIGNED_OUT_USER_POOLS_TOKENS_INVALID, UNKNOWN
}
