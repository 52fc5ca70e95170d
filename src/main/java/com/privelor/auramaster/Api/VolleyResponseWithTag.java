/*
 * Tagged callback pair: each result comes back with its request's tag.
 */
package com.privelor.auramaster.Api;

import com.android.volley.VolleyError;

public interface VolleyResponseWithTag {

    void onResponseWithTag(String tag, String message);
    void onErrorWithTag(String tag, VolleyError message);

}
