package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The IR cloud gateway's reply: {"success": true|false, "result": ..., "msg": "..."}, result
 * being of the type each request names and msg saying why it failed.
 */
public class GenericResponse<T> {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("result")
    @Expose
    private T result;
    @SerializedName("msg")
    @Expose
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
