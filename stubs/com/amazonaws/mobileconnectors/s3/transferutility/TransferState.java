// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferState (the AWS SDK is
// replaced here): the states the TransferUtility stand-in reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED, FAILED
}
