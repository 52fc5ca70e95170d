package com.privelor.auramaster.resource.utils;

/**
 * The app's success sheet (com.privelor.auramaster.SuccessAnimFragment: animation and message),
 * under the name the resource package's callers use.
 */
public class SuccessAnimFragment extends com.privelor.auramaster.SuccessAnimFragment {

    /** param1 is the success message, as in the app's sheet. */
    public static SuccessAnimFragment newInstance(String param1, String param2) {
        SuccessAnimFragment fragment = new SuccessAnimFragment();
        fragment.setArguments(com.privelor.auramaster.SuccessAnimFragment.newInstance(param1, param2).getArguments());
        return fragment;
    }
}
