/*
 * Result callback: onSuccess receives a T value and onFailure an Exception.
 */
package com.privelor.auramaster.resource.callbacks;

public interface ResultHandler<T> {
    void onSuccess(T object);
    void onFailure(Exception e);
}
