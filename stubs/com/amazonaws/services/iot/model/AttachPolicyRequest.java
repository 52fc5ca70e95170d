// Stand-in for the AWS SDK's com.amazonaws.services.iot.model.AttachPolicyRequest (the AWS SDK is replaced here).
package com.amazonaws.services.iot.model;

public class AttachPolicyRequest {
    private String policyName;
    private String target;

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /** Read by the AWSIotClient stand-in. */
    public String getPolicyName() {
        return policyName;
    }

    /** Read by the AWSIotClient stand-in. */
    public String getTarget() {
        return target;
    }
}
