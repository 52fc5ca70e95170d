/*
 * Validates an IR post model and sends it as a standard or non-standard command through
 * ApiManager, reporting the outcome to an OnStandardCommandListener. A null model or a null
 * payload is logged and reported as an error with a fixed message before any request is made. The
 * command type string picks which endpoint is called.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import android.util.Log;

import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.Callback;
import com.privelor.auramaster.resource.viewModel.Irmodel.GenericResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

import java.util.Objects;

public class TVSTBInteractor {
    private static final String TAG = TVSTBInteractor.class.getSimpleName();
    public void validateData(IRPostModel irPostModel, OnStandardCommandListener standardCommandListener, String commandType) {

        if (irPostModel==null){
            Log.e(TAG, "validateData: ir post model is null"  );
            standardCommandListener.onResultError("Test Model is null");
            return;
        }else if (irPostModel.getPayload()==null){
            Log.e(TAG, "validateData: payloa di snuk"  );
            standardCommandListener.onResultError("Json Exception! Contact Aura Team");
            return;
        }

        // Objects.equals accepts a null commandType. A value other than "std" or "nonstd", null
        // included, sends nothing and calls no listener method, so the caller never gets a result.
        if (Objects.equals(commandType, "std")) {
            ApiManager.sendStandardCommand(irPostModel, new Callback<GenericResponse<Boolean>>() {
                @Override
                public void returnResult(GenericResponse<Boolean> genericResponse) {
                    // Only the response's success flag reaches the listener. A request that
                    // returns with the flag false still goes through onResultSucess, not
                    // onResultError.
                    standardCommandListener.onResultSucess(genericResponse.isSuccess());

                }

                @Override
                public void returnError(String error) {
                    standardCommandListener.onResultError(error);

                }
            });
        }else if (Objects.equals(commandType, "nonstd")) {
            ApiManager.sendNONStandardCommand(irPostModel, new Callback<GenericResponse<Boolean>>() {
                @Override
                public void returnResult(GenericResponse<Boolean> genericResponse) {
                    standardCommandListener.onResultSucess(genericResponse.isSuccess());

                }

                @Override
                public void returnError(String error) {
                    standardCommandListener.onResultError(error);

                }
            });
        }




    }


    interface OnStandardCommandListener{
        void onResultSucess(boolean resultSuccess);
        void onResultError(String errorMessage);
    }
}
