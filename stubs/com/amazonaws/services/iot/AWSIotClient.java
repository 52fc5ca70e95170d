// Stand-in for the AWS SDK's com.amazonaws.services.iot.AWSIotClient (the AWS SDK is replaced here): attaching a
// policy succeeds for the identity signed in to the AWSMobileClient stand-in and fails (NotAuthorizedException)
// for any other target. Only the members that the app calls.
package com.amazonaws.services.iot;

import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.model.AttachPolicyRequest;

public class AWSIotClient {
    private final AWSMobileClient credentials;
    private Region region;

    public AWSIotClient(AWSMobileClient credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void attachPolicy(AttachPolicyRequest request) {
        String identity = credentials.getIdentityId();
        if (identity == null || !identity.equals(request.getTarget())) {
            throw new IllegalStateException("NotAuthorizedException: cannot attach policy " + request.getPolicyName()
                    + " to " + request.getTarget());
        }
        Log.i("AWSIotClient", "policy " + request.getPolicyName() + " attached to " + identity + " (" + region + ")");
    }
}
