// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver (the AWS SDK is
// replaced here): the outcome of a finished transfer, told to the listener (on the main looper) once it is set.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final TransferState state;
    private final long bytes;
    private final Exception error;

    TransferObserver(int id, TransferState state, long bytes, Exception error) {
        this.id = id;
        this.state = state;
        this.bytes = bytes;
        this.error = error;
    }

    /** The listener hears the progress (or the error) and then the final state: COMPLETED or FAILED. */
    public void setTransferListener(TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) listener.onError(id, error);
            else listener.onProgressChanged(id, bytes, bytes);
            listener.onStateChanged(id, state);
        });
    }
}
