/*
 * Passes an IR post model and a command type to a TVSTBInteractor, with this presenter as the
 * listener, but only while a TestRemoteView is set.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import com.privelor.auramaster.device.management.control.activity.view.TestRemoteView;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

public class TVSTBPresenter implements TVSTBInteractor.OnStandardCommandListener {
    private TestRemoteView testRemoteView;
    private TVSTBInteractor tvstbInteractor;

    public TVSTBPresenter(TestRemoteView testRemoteView, TVSTBInteractor tvstbInteractor) {
        this.testRemoteView = testRemoteView;
        this.tvstbInteractor = tvstbInteractor;
    }

    public void onvalidate(IRPostModel irPostModel,String commandType) {
        if (testRemoteView!=null){
            tvstbInteractor.validateData(irPostModel,this,commandType);
        }
    }

    /**
     * Both callbacks have empty bodies, so results and error messages from the interactor are not
     * passed on to the view.
     */
    @Override
    public void onResultSucess(boolean resultSuccess) {

    }

    @Override
    public void onResultError(String errorMessage) {

    }
}
