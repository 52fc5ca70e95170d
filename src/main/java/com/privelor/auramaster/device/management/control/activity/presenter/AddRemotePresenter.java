/*
 * Connects an AddRemoteView to an AddRemoteInteractor. The presenter passes itself to the
 * interactor as the listener and relays each listener callback to the view. Every forward checks
 * that the view is not null, so with no view the callbacks are dropped and no validation starts.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import com.privelor.auramaster.device.management.control.activity.view.AddRemoteView;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

public class AddRemotePresenter implements AddRemoteInteractor.OnAddremoteFinsihedListener {
    private AddRemoteView remoteView;
    private AddRemoteInteractor addRemoteInteractor;

    public AddRemotePresenter(AddRemoteView remoteView, AddRemoteInteractor addRemoteInteractor) {
        this.remoteView = remoteView;
        this.addRemoteInteractor = addRemoteInteractor;
    }

    @Override
    public void setRemotenameError() {
        if (remoteView!=null){
            remoteView.setRemotenameError();
        }
    }

    @Override
    public void setBrandnameError() {
        if (remoteView!=null){
            remoteView.setBrandnameError();
        }
    }


    /**
     * Nothing is validated or sent while the view is null, so in that case none of the listener
     * callbacks fire.
     */
    public void validateData(IRPostModel irPostModell) {
        if (remoteView!=null){
            addRemoteInteractor.validData(irPostModell,this);
        }


    }

    @Override
    public void onRemoteAddSuccess() {
        if (remoteView!=null){
            remoteView.onRemoteAddSuccess();
        }
    }

    @Override
    public void onRemoteAddError(String error) {
        if (remoteView!=null){
            remoteView.onRemoteAddError(error);
        }
    }

    @Override
    public void onDataNullError() {
        if (remoteView!=null){
            remoteView.onDataNullError();
        }
    }
}
