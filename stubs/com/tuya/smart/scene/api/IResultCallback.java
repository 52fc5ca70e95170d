// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.api;

public interface IResultCallback<T> {
    void onError(String errorCode, String errorMessage);

    void onSuccess(T result);
}
