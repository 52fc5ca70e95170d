// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferListener (the AWS SDK is
// replaced here).
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
