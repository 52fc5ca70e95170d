/*
 * Listener for ApiManager's instance calls: a tagged result or an error text.
 */
package com.privelor.auramaster.resource.api;

public interface ApiResponseInterface {
    void isSuccess(Object object, int i);

    void isError(String error);
}
