/*
 * Relays test-command validation from a TestRemoteView to a TestRemoteInteractor. It then passes
 * the interactor's success flag or error message back to the view, skipping each step while the
 * view is null.
 */
package com.privelor.auramaster.device.management.control.activity.presenter;

import com.privelor.auramaster.device.management.control.activity.view.TestRemoteView;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;

public class TestRemotePresenter implements TestRemoteInteractor.OnTestRemoteFinsihedListener {
private TestRemoteView testRemoteView;
private TestRemoteInteractor testRemoteInteractor;

    public TestRemotePresenter(TestRemoteView testRemoteView, TestRemoteInteractor testRemoteInteractor) {
        this.testRemoteView = testRemoteView;
        this.testRemoteInteractor = testRemoteInteractor;
    }



    @Override
    public void onResultSucess(boolean resultSuccess) {
        if (testRemoteView!=null){
            testRemoteView.onResultSucess(resultSuccess);
        }
    }

    @Override
    public void onResultError(String errorMessage) {
        if (testRemoteView!=null){
            testRemoteView.onResultError(errorMessage);
        }
    }

    /**
     * The presenter registers itself as the listener, so the interactor's callbacks land in
     * onResultSucess and onResultError above.
     */
    public void validAndSend(IRPostModel irPostModel) {
        if (testRemoteView!=null){
            testRemoteInteractor.validateData(irPostModel,this);
        }
    }
}
