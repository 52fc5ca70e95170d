// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (the AWS SDK is replaced here):
// the credentials are those of the user signed in to the AWSMobileClient stand-in.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;

public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, AWSConfiguration configuration) {
    }

    /** The signed-in identity, or null when no one is signed in. */
    public String getIdentityId() {
        return AWSMobileClient.getInstance().getIdentityId();
    }
}
