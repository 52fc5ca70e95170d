// Stand-in for the AWS SDK's com.amazonaws.mobile.config.AWSConfiguration (the AWS SDK is replaced here): what
// AWSMobileClient.getConfiguration() hands to the S3 and IoT stand-ins. There is no awsconfiguration.json: the
// stand-ins read their settings from system properties (see README).
package com.amazonaws.mobile.config;

public class AWSConfiguration {
    public AWSConfiguration() {
    }
}
