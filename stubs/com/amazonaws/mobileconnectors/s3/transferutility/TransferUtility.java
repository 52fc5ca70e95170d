// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility (the AWS SDK is
// replaced here): a download copies the object from the folder that stands in for S3 (see AmazonS3Client:
// system property "auramaster.s3.dir") to the given file, then reports COMPLETED, or FAILED when the object is
// not there. Only the members that the app calls.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final AmazonS3Client s3;

    private TransferUtility(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver download(String bucket, String key, File file) {
        int id = NEXT_ID.getAndIncrement();
        File object = s3.objectFile(bucket, key);
        if (!object.isFile()) {
            return new TransferObserver(id, TransferState.FAILED, 0,
                    new IOException("NoSuchKey: " + bucket + "/" + key + " (no file " + object + ")"));
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.copy(object.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new TransferObserver(id, TransferState.COMPLETED, file.length(), null);
        } catch (IOException e) {
            return new TransferObserver(id, TransferState.FAILED, 0, e);
        }
    }

    public static class Builder {
        private AmazonS3Client s3;

        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            s3 = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3 != null ? s3 : new AmazonS3Client(null, null));
        }
    }
}
