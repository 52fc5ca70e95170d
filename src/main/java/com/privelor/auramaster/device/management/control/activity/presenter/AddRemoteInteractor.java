/*
 * Checks an IR post model before sending an add-remote request through ApiManager, and reports
 * each outcome to a listener. A null model, or a model with a null payload, is rejected first and
 * ends the call without a request. Otherwise the request's success or error callback is forwarded
 * to the listener.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.Callback;
import com.privelor.auramaster.resource.viewModel.Irmodel.GenericResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

public class AddRemoteInteractor  {


   public void validData(IRPostModel irPostModel,OnAddremoteFinsihedListener remoteFinsihedListener){
       if (irPostModel==null){
           remoteFinsihedListener.onDataNullError();
           return;
       }else if (irPostModel.getPayload()==null){
           remoteFinsihedListener.setRemotenameError();
           return;
       }

       // The response body is not inspected, so any returned result counts as success.
       ApiManager.sendAddRemoteCommand(irPostModel, new Callback<GenericResponse<Boolean>>() {
           @Override
           public void returnResult(GenericResponse<Boolean> genericResponse) {
               remoteFinsihedListener.onRemoteAddSuccess();

           }

           @Override
           public void returnError(String error) {
               remoteFinsihedListener.onRemoteAddError(error);
           }
       });


   }



    interface OnAddremoteFinsihedListener{
       void setRemotenameError();
       void setBrandnameError();
       void onRemoteAddSuccess();
       void onRemoteAddError(String error);
       void onDataNullError();
   }


}
