// Stand-in for the AWS Mobile Client's com.amazonaws.mobile.client.Callback (the AWS SDK is replaced here).
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
