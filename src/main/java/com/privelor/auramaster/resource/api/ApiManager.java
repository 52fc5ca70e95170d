/*
 * Wraps the app's infrared-remote REST calls and hands each outcome back to the caller. Instance
 * methods build a Retrofit call through ApiClient and ApiInterface, enqueue it, and pass the reply
 * to the ApiResponseInterface given to the constructor: either the unwrapped result with a small
 * int tag to isSuccess, or a text to isError. Static command methods instead take a per-call
 * Callback and run an RxJava Observable from NetworkUtils on the io scheduler, delivering on the
 * Android main thread. Non-2xx Retrofit replies go through errorMessage, which prefers the
 * server's APIError message over the HTTP status text. Replies can arrive in any order, so a
 * listener shared by several calls has only the tag to tell results apart.
 */
package com.privelor.auramaster.resource.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.privelor.auramaster.resource.responsemodel.APIError;
import com.privelor.auramaster.resource.responsemodel.TuyaResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.AcStatusModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.GenericResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRKeysResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.RemoteIndexList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every instance method returns as soon as its call is enqueued; the outcome reaches the listener
 * later.
 */
public class ApiManager {

    private static final String TAG = "ApiManager";
    private Context mContext;
    /**
     * Receives every outcome of the instance methods and is dereferenced in each callback without
     * a null check, so it must be non-null before any reply arrives.
     */
    private ApiResponseInterface apiResponseInterface;
    private ProgressDialog dialog;


    public ApiManager(Context context, ApiResponseInterface apiResponseInterface) {
        this.mContext = context;
        this.apiResponseInterface = apiResponseInterface;
    }

    /**
     * Fetches the infrared category list and passes the List<InfraredCategoriesModel> with tag 1.
     * It is the only instance method that logs the whole successful body as JSON before checking
     * its success flag.
     */
    public void getInfraredCategories(IRPostModel model) {
        // Each call creates a fresh ApiInterface proxy from ApiClient.getClient().
        Call<GenericResponse<List<InfraredCategoriesModel>>> calInfraredCategories = ApiClient.getClient().create(ApiInterface.class).getIRCategories(model);
        calInfraredCategories.enqueue(new retrofit2.Callback<GenericResponse<List<InfraredCategoriesModel>>>() {
            @Override
            public void onResponse(Call<GenericResponse<List<InfraredCategoriesModel>>> call, Response<GenericResponse<List<InfraredCategoriesModel>>> response) {
                // isSuccessful covers HTTP 200 to 299 only; a 2xx reply can still carry a failed
                // success flag in its body, which the inner branch handles.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                    } else {
                        // Logs the Retrofit Response object itself, which shows the status line
                        // and URL rather than the body.
                        Log.i(TAG, "onResponse: " + response);
                        String json = new Gson().toJson(response.body());
                        Log.i(TAG, "getIrSubDevices: " + json);
                        if (response.body().isSuccess()) {
                            apiResponseInterface.isSuccess(response.body().getResult(), 1);
                        } else {
                            // response.message() is the HTTP reason phrase, so a 200 reply whose
                            // body reports failure gives the listener a text such as "OK", not the
                            // body's own message.
                            apiResponseInterface.isError(response.message());
                        }
                    }
                } else {
                    // For a non-2xx reply the error body is parsed by errorMessage.
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<List<InfraredCategoriesModel>>> call, Throwable t) {
                // Transport failures such as no connection or a timeout, and bodies that cannot be
                // converted, arrive here; getMessage may be null, and isError then receives null.
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }

    /**
     * Lists the infrared sub-devices for the request and hands the result over untyped, as
     * whatever getResult returns, with tag 1.
     */
    public void getIrSubDevices(IRPostModel requestObj) {
        // Serialized only for the log; the call below sends requestObj itself.
        String json = new Gson().toJson(requestObj);
        Log.i(TAG, "getIrSubDevices: " + json);
        Call<TuyaResponse> call = ApiClient.getClient().create(ApiInterface.class).getIRSubDevicesList(requestObj);
        call.enqueue(new retrofit2.Callback<TuyaResponse>() {
            @Override
            public void onResponse(Call<TuyaResponse> call, Response<TuyaResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                        // The return keeps the success check below from dereferencing the null
                        // body.
                        return;
                    }
                    if (response.body().isSuccess()) {
                        Log.i("TAG", "onResponse: " + response.body().getResult());
                        apiResponseInterface.isSuccess(response.body().getResult(), 1);
                    } else {
                        apiResponseInterface.isError("Response body is null");
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<TuyaResponse> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }


    /**
     * Uses the getRemoteList endpoint and follows the same branches as getIrSubDevices, without
     * logging the request.
     */
    public void getSupportedkeys(IRPostModel requestObj) {
        Call<TuyaResponse> call = ApiClient.getClient().create(ApiInterface.class).getRemoteList(requestObj);
        call.enqueue(new retrofit2.Callback<TuyaResponse>() {
            @Override
            public void onResponse(Call<TuyaResponse> call, Response<TuyaResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                        return;
                    }
                    if (response.body().isSuccess()) {
                        Log.i("TAG", "onResponse: " + response.body().getResult());
                        apiResponseInterface.isSuccess(response.body().getResult(), 1);
                    } else {
                        apiResponseInterface.isError("Response body is null");
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<TuyaResponse> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }


    /**
     * Reads the state of an air-conditioner remote. It is the only instance method that reports
     * tag 2, so a listener sharing this manager can tell an AcStatusModel result apart from the
     * tag-1 results of every other call.
     */
    public void getACStatus(IRPostModel requestObj) {
        String json = new Gson().toJson(requestObj);
        Log.i(TAG, "getIrSubDevices: " + json);
        Call<GenericResponse<AcStatusModel>> call = ApiClient.getClient().create(ApiInterface.class).getACStatus(requestObj);
        call.enqueue(new retrofit2.Callback<GenericResponse<AcStatusModel>>() {
            @Override
            public void onResponse(Call<GenericResponse<AcStatusModel>> call, Response<GenericResponse<AcStatusModel>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                        return;
                    }
                    if (response.body().isSuccess()) {
                        Log.i(TAG, "onResponse: " + response.body().getResult());
                        // Tag 2 here; every other isSuccess call in this class passes 1.
                        apiResponseInterface.isSuccess(response.body().getResult(), 2);
                    } else {
                        apiResponseInterface.isError(response.message());
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<AcStatusModel>> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }


    /**
     * Fetches the keys of a remote. IRKeysResponse exposes its flag through getSuccess rather than
     * isSuccess, but the branches are the same as in the other calls.
     */
    public void getKeyList(IRPostModel requestObj) {
        String json = new Gson().toJson(requestObj);
        Log.i(TAG, "getIrSubDevices: " + json);
        Call<IRKeysResponse> call = ApiClient.getClient().create(ApiInterface.class).getRemoteKeys(requestObj);
        call.enqueue(new retrofit2.Callback<IRKeysResponse>() {
            @Override
            public void onResponse(Call<IRKeysResponse> call, Response<IRKeysResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                        return;
                    }
                    if (response.body().getSuccess()) {
                        Log.i(TAG, "onResponse: " + response.body().getResult());
                        apiResponseInterface.isSuccess(response.body().getResult(), 1);
                    } else {
                        apiResponseInterface.isError(response.message());
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<IRKeysResponse> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }

    /**
     * Sends a command through the Retrofit path. Only the body's success flag chooses between
     * isSuccess and isError; the Boolean result is handed on as is with tag 1.
     */
    public void sendCommand(IRPostModel requestObj) {
        Call<GenericResponse<Boolean>> call = ApiClient.getClient().create(ApiInterface.class).sendCommand(requestObj);
        call.enqueue(new retrofit2.Callback<GenericResponse<Boolean>>() {
            @Override
            public void onResponse(Call<GenericResponse<Boolean>> call, Response<GenericResponse<Boolean>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                    } else {
                        if (response.body().isSuccess()) {
                            apiResponseInterface.isSuccess(response.body().getResult(), 1);
                        } else {
                            apiResponseInterface.isError(response.message());
                        }

                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<Boolean>> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }

    /**
     * Static, so it needs no listener instance. The request Observable is subscribed on the io
     * scheduler and observed on the main thread, so both Callback methods run on the main thread.
     * On success returnResult gets the whole GenericResponse, not just its result.
     */
    public static void sendStandardCommand(IRPostModel requestObj, Callback<GenericResponse<Boolean>> iResultCallback) {
        // Building the Observable sends nothing; the request runs only once subscribe is called
        // below.
        Observable<GenericResponse<Boolean>> call = NetworkUtils.getApiInterface().sendStandardCommand(requestObj);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericResponse<Boolean>>() {
                    // The Disposable is not kept, so nothing here can cancel the request; it runs
                    // until a reply or an error arrives.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericResponse<Boolean> object) {
                        String json = new Gson().toJson(object);
                        Log.i(TAG, "getIrSubDevices: " + json);
                        // Unlike the Retrofit methods, a body that reports failure passes on the
                        // body's own msg rather than the HTTP status text.
                        if (object.isSuccess()) {
                            iResultCallback.returnResult(object);
                        } else {
                            iResultCallback.returnError(object.getMsg());
                        }
                    }

                    // Any error, including a network failure, reaches returnError only as the
                    // throwable's message, which may be null. Nothing on this path parses an error
                    // body the way errorMessage does.
                    @Override
                    public void onError(Throwable e) {
                        iResultCallback.returnError(e.getMessage());
                    }

                    // Nothing to do here, because the result was already delivered in onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same subscribe and delivery path as sendStandardCommand, but against the non-standard
     * command endpoint and without logging the body.
     */
    public static void sendNONStandardCommand(IRPostModel requestObj, Callback<GenericResponse<Boolean>> iResultCallback) {
        Observable<GenericResponse<Boolean>> call = NetworkUtils.getApiInterface().sendNonStandardCommand(requestObj);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericResponse<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericResponse<Boolean> object) {
                        if (object.isSuccess()) {
                            iResultCallback.returnResult(object);
                        } else {
                            iResultCallback.returnError(object.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iResultCallback.returnError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Same path again for a test command; of the static methods, only this one logs the throwable
     * with its stack trace before reporting the error.
     */
    public static void sendTestCommand(IRPostModel requestObj, Callback<GenericResponse<Boolean>> iResultCallback) {
        Observable<GenericResponse<Boolean>> call = NetworkUtils.getApiInterface().sendTestCommand(requestObj);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericResponse<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericResponse<Boolean> object) {
                        if (object.isSuccess()) {
                            iResultCallback.returnResult(object);
                        } else {
                            iResultCallback.returnError(object.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ",e );
                        iResultCallback.returnError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Lists brands through the Retrofit path. The reply reuses InfraredCategoriesModel as its
     * element type and reaches the listener with tag 1, the same tag as the category list, so a
     * listener using both must track which call it made.
     */
    public void getBrand(IRPostModel requestObj) {
        Call<GenericResponse<List<InfraredCategoriesModel>>> call = ApiClient.getClient().create(ApiInterface.class).getIRBrand(requestObj);
        call.enqueue(new retrofit2.Callback<GenericResponse<List<InfraredCategoriesModel>>>() {
            @Override
            public void onResponse(Call<GenericResponse<List<InfraredCategoriesModel>>> call, Response<GenericResponse<List<InfraredCategoriesModel>>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                    } else {
                        if (response.body().isSuccess()) {
                            apiResponseInterface.isSuccess(response.body().getResult(), 1);
                        } else {
                            apiResponseInterface.isError(response.message());
                        }
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<List<InfraredCategoriesModel>>> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }


    /**
     * Fetches the remote index list for a brand and passes the RemoteIndexList to the listener
     * with tag 1.
     */
    public void getBrandRemoteIndex(IRPostModel requestObj) {
        Call<GenericResponse<RemoteIndexList>> call = ApiClient.getClient().create(ApiInterface.class).getBrandRemoteIndex(requestObj);
        call.enqueue(new retrofit2.Callback<GenericResponse<RemoteIndexList>>() {
            @Override
            public void onResponse(Call<GenericResponse<RemoteIndexList>> call, Response<GenericResponse<RemoteIndexList>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                    } else {
                        if (response.body().isSuccess()) {
                            apiResponseInterface.isSuccess(response.body().getResult(), 1);
                        } else {
                            apiResponseInterface.isError(response.message());
                        }
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<RemoteIndexList>> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }

    /**
     * Adds an infrared remote; on success the whole GenericResponse goes to returnResult.
     */
    public static void sendAddRemoteCommand(IRPostModel requestObj, Callback<GenericResponse<Boolean>> iResultCallback) {
        // Same flow as the other command methods.
        Observable<GenericResponse<Boolean>> call = NetworkUtils.getApiInterface().addInfraredRemote(requestObj);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericResponse<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericResponse<Boolean> object) {
                        if (object.isSuccess()) {
                            iResultCallback.returnResult(object);
                        } else {
                            // As in the other command methods, the error text is the body's msg.
                            iResultCallback.returnError(object.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iResultCallback.returnError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Deletes one remote of a device. Unlike the other calls, which send an IRPostModel, this one
     * passes the two ids straight to ApiInterface.
     */
    public void deleteRemote(String devId,String remoteID){
        Call<GenericResponse<Boolean>> call = ApiClient.getClient().create(ApiInterface.class).deleteRemote(devId,remoteID);
        call.enqueue(new retrofit2.Callback<GenericResponse<Boolean>>() {
            @Override
            public void onResponse(Call<GenericResponse<Boolean>> call, Response<GenericResponse<Boolean>> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        apiResponseInterface.isError("Response body is null");
                    } else {
                        if (response.body().isSuccess()) {
                            apiResponseInterface.isSuccess(response.body().getResult(), 1);
                        } else {
                            apiResponseInterface.isError(response.message());
                        }
                    }
                } else {
                    apiResponseInterface.isError(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<Boolean>> call, Throwable t) {
                apiResponseInterface.isError(t.getMessage());
            }
        });
    }



    /**
     * Shows the progress dialog with the given text; dialog must already be created, because it is
     * dereferenced without a check.
     */
    private void showDialog(String body) {
        dialog.setMessage(body);
        dialog.show();
    }

    /**
     * Checks for null and for a showing dialog, so calling it more than once, or before any dialog
     * exists, does nothing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /** The message of a non-2xx reply's error body, or the HTTP status text when the body is no APIError. */
    private static String errorMessage(Response<?> response) {
        try {
            // charStream consumes the error body, so it cannot be read a second time after this.
            APIError error = new Gson().fromJson(response.errorBody().charStream(), APIError.class);
            // fromJson returns null for an empty error body, and the status text is used instead.
            // A parsed APIError without a message yields null, not the status text.
            if (error != null) return error.getMessage();
        } catch (JsonParseException e) {
            Log.e(TAG, "onResponse: ", e);
        }
        return response.message();
    }
}
