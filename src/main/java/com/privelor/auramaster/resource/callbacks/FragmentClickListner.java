/*
 * Generic callback that receives the clicked item as a T.
 */
package com.privelor.auramaster.resource.callbacks;

public interface FragmentClickListner<T> {
    void onItemClicked(T object);
}
