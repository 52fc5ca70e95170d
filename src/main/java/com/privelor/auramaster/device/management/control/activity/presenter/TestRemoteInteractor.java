/*
 * Checks an IR post model and sends it as a test command through ApiManager, reporting to an
 * OnTestRemoteFinsihedListener. A null model or a null payload is reported through onResultError
 * with a fixed message, and no request is made. Otherwise the response's success flag, or the
 * request's error string, goes to the listener.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.Callback;
import com.privelor.auramaster.resource.viewModel.Irmodel.GenericResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

public class TestRemoteInteractor {


    public void validateData(IRPostModel irPostModel, OnTestRemoteFinsihedListener testRemoteFinsihedListener) {

        if (irPostModel==null){
            testRemoteFinsihedListener.onResultError("Test Model is null");
            return;
        }else if (irPostModel.getPayload()==null){
            testRemoteFinsihedListener.onResultError("Json Exception! Contact Aura Team");
            return;
        }
        ApiManager.sendTestCommand(irPostModel, new Callback<GenericResponse<Boolean>>() {
            @Override
            public void returnResult(GenericResponse<Boolean> genericResponse) {
                // A response whose flag is false still arrives here as onResultSucess(false), not
                // as an error.
                testRemoteFinsihedListener.onResultSucess(genericResponse.isSuccess());

            }

            @Override
            public void returnError(String error) {
                testRemoteFinsihedListener.onResultError(error);

            }
        });


    }


    interface OnTestRemoteFinsihedListener{
        void onResultSucess(boolean resultSuccess);
        void onResultError(String errorMessage);
    }
}
