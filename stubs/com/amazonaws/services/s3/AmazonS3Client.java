// Stand-in for the AWS SDK's com.amazonaws.services.s3.AmazonS3Client (the AWS SDK is replaced here): the
// "bucket" is a folder on this machine, named by the system property "auramaster.s3.dir" (default
// <java.io.tmpdir>/auramaster-s3); object <key> of bucket <bucket> is the file <dir>/<bucket>/<key>.
package com.amazonaws.services.s3;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.regions.Region;

import java.io.File;

public class AmazonS3Client {
    /** System property naming the folder that stands in for S3. */
    public static final String DIR_PROPERTY = "auramaster.s3.dir";

    public AmazonS3Client(AWSMobileClient credentials, Region region) {
    }

    /** Where the object lies on this machine (read by the TransferUtility stand-in). */
    public File objectFile(String bucket, String key) {
        String dir = System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "auramaster-s3").getPath());
        return new File(new File(dir, bucket), key);
    }
}
