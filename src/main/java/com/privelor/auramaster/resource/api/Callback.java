/*
 * Per-call sink for ApiManager's static commands: the full response or an error text.
 */
package com.privelor.auramaster.resource.api;

public abstract class Callback<T> {
    public abstract void returnResult(T response);

    public abstract void returnError(String error);
}
