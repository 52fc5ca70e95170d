/*
 * Shows the id, IP and MAC of one device and removes that device. The remove button shows a
 * progress spinner and reads the saved "final.json". It builds a payload from the app id that
 * Utility finds for the device and posts it to the controller address from HomeModel. Only a
 * response with success true goes straight on to removeTuyaDevice, which removes the device
 * through the SDK handle and closes the activity. Each other outcome either offers a warning whose
 * OK removes the device anyway or shows an error. The dialog and kProgressHUD fields each hold the
 * one dialog or spinner currently shown.
 */
package com.privelor.auramaster.device.management.control.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.ui.DialogBuilder;
import com.privelor.auramaster.resource.utils.ReadWriteFileManager;
import com.privelor.auramaster.resource.utils.Utility;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMgtControlActivity extends AppCompatActivity {
	private static final String TAG = DeviceMgtControlActivity.class.getSimpleName();
	/**
	 * Holds the spinner made by showProgress. hideProgress dismisses it and sets it to null, so a
	 * second call does nothing.
	 */
	private KProgressHUD kProgressHUD;
	/**
	 * Device handle built in onCreate from the intent's device id. Every removal path ends in
	 * removeTuyaDevice, which uses it.
	 */
	private ITuyaDevice mDevice;
	TextView tvDeviceId;
	TextView tvIpAdd;
	TextView tvMacAdd;
	/**
	 * The one dialog currently shown. Each builder path overwrites it, and every button handler
	 * dismisses it and sets it to null.
	 */
	private AlertDialog dialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_mgt_activity_control);
		Log.i(TAG, "onCreate: ");

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.topAuraBar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.group_control);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// The caller must pass the id in the "deviceId" extra. Both the SDK handle and the cached
		// bean are looked up by it.
		String deviceId = getIntent().getStringExtra("deviceId");
		mDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
		DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);

		tvDeviceId = findViewById(R.id.tvDeviceId);
		tvIpAdd = findViewById(R.id.tvIPAdd);
		tvMacAdd = findViewById(R.id.tvMacAdd);

		// Without a cached bean the text views keep their layout values. The remove button then
		// goes straight to the warning, because the check below also needs deviceBean.
		if (deviceBean!=null) {
			tvDeviceId.setText(deviceBean.getDevId());
			tvIpAdd.setText(deviceBean.getIp());
			tvMacAdd.setText(deviceBean.getMac());
			Log.i(TAG, "onCreate: "+deviceBean.getDevId()+" ip "+deviceBean.getIp()+"  mac "+deviceBean.getProductBean().getCategory());
		}


		findViewById(R.id.btnRemove).setOnClickListener(v -> {

			// The spinner shows before the file read. Each branch below either hides it or hands
			// it to removeEndpoints, which hides it on its own failures.
			showProgress();

			// read file data

			String jsonString = new ReadWriteFileManager().readFromFile(getApplicationContext(),"final.json");

			// Missing or empty saved data, or no cached bean, skips the controller step. The user
			// is asked whether to remove the device through the SDK only.
			if (jsonString!=null && !TextUtils.isEmpty(jsonString) && deviceBean!=null){
			// send to controller
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// find appid from data
					Log.d(TAG, "onCreate: "+Utility.getAppIdForTuyaDevice(getApplicationContext(),jsonObject,deviceBean.getDevId()));
					// The app id lookup and payload build run once for each log line and again for
					// finalData. finalData is the JSON string posted to the controller.
					Log.d(TAG, "onCreate: "+Utility.removeAppliance(Utility.getAppIdForTuyaDevice(getApplicationContext(),jsonObject,deviceBean.getDevId())) );

					String finalData = Utility.removeAppliance(Utility.getAppIdForTuyaDevice(getApplicationContext(),jsonObject,deviceBean.getDevId()));
					// remove it in controller
					removeEndpoints(finalData);
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
					// A malformed saved file ends here, with the parse message shown in an error
					// dialog.
					showCustomDialog("Error", e.getLocalizedMessage());
				}

			}else {
				hideProgress();
				DialogBuilder dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle("Warning")
						.setMessage("Still you can perform remove action by pressing OK button \n There is attached endpoint found in AuraController")
						.setCancellable(false)
						.setPrimaryButton(R.string.cancel, () -> {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						})
						.setSecondaryButton(R.string.ok, () -> {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							showProgress();
							removeTuyaDevice();

						});
				dialog = dialogBuilder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Shows a non-cancellable title and message dialog in the shared dialog field. Both buttons
	 * only dismiss it and set the field to null.
	 */
	private void showCustomDialog(String title, String message) {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder.setTitle(title)
				.setMessage(message)
				.setCancellable(false)
				.setPrimaryButton(R.string.cancel, () -> {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}).setSecondaryButton(R.string.ok, () -> {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

				});
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Called only after a successful removal, just before finish.
	 */
	private void hideCustomDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}


	/**
	 * Every caller has the spinner showing. An SDK error hides it and shows the SDK's message from
	 * the second argument. Success closes any dialog, the spinner and the activity.
	 */
	private void removeTuyaDevice(){
		mDevice.removeDevice(new IResultCallback() {
			@Override
			public void onError(String s, String s1) {
				hideProgress();
				showCustomDialog("Error",s1);
			}

			@Override
			public void onSuccess() {
				hideCustomDialog();
				hideProgress();
				finish();
			}
		});
	}

	private void removeEndpoints(String finalData){
		// The networking client is set up here, before the request this method makes.
		AndroidNetworking.initialize(getApplicationContext());

		String controller = HomeModel.getAuraTuyaController(getApplicationContext());

		// With no known controller address, the same skip-or-remove prompt appears as when the
		// saved data is missing.
		if (TextUtils.isEmpty(controller)){
			Log.d(TAG, "getDevices: controller ip is null");
			hideProgress();
			DialogBuilder dialogBuilder = new DialogBuilder(this);
			dialogBuilder.setTitle("Warning")
					.setMessage("Still you can perform remove action by pressing OK button \n No AuraController Found")
					.setCancellable(false)
					.setPrimaryButton(R.string.cancel, () -> {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					})
					.setSecondaryButton(R.string.ok, () -> {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						showProgress();
						removeTuyaDevice();

					});
			dialog = dialogBuilder.create();
			dialog.show();
		}else {

		try {
			// finalData must be a JSON object string. If it is not, the catch below hides the
			// spinner without showing a dialog.
			JSONObject jsonObject = new JSONObject(finalData);
			Log.i(TAG, "removeEndpoints: "+jsonObject);
			// The payload goes as the JSON body to the controller's port 9980 over HTTP. The
			// listener below decides what happens next.
			AndroidNetworking.post("http://"+controller+":9980/api/0000/auc")
					.addJSONObjectBody(jsonObject)
					.setTag("test")
					.setPriority(Priority.MEDIUM)
					.build()
					.getAsJSONObject(new JSONObjectRequestListener() {
						@Override
						public void onResponse(JSONObject response) {
							Log.i(TAG, "onResponse: "+response);
							try {
								// A response without a boolean success field throws here and is
								// caught below, where progress is hidden and the error shown.
								boolean isSuccessful = response.getBoolean("success");
								// The spinner stays up from the button press through
								// removeTuyaDevice, which hides it on error or success.
								if (isSuccessful){
									removeTuyaDevice();
								}else {
									hideProgress();
									DialogBuilder dialogBuilder = new DialogBuilder(DeviceMgtControlActivity.this);
									dialogBuilder.setTitle("Warning")
											.setMessage("Still you can perform remove action by pressing OK button \n No Endpoint Found ErrorMessage ")
											.setCancellable(false)
											.setPrimaryButton(R.string.cancel, () -> {
												if (dialog != null) {
													dialog.dismiss();
													dialog = null;
												}
											})
											.setSecondaryButton(R.string.ok, () -> {
												if (dialog != null) {
													dialog.dismiss();
													dialog = null;
												}
												showProgress();
												removeTuyaDevice();

											});
									dialog = dialogBuilder.create();
									// The dialog is sized to full width and content height before
									// it is shown.
									Objects.requireNonNull(dialog.getWindow()).setLayout(MATCH_PARENT, WRAP_CONTENT);
									dialog.show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
								hideProgress();
								showCustomDialog("Error", e.getLocalizedMessage());
							}
						}

						@Override
						public void onError(ANError error) {
							// On a network or HTTP failure the library's error text is added to
							// the warning. Its OK still removes the device.
							hideProgress();
							// handle error
							Log.e(TAG,"onError: ",error);
							DialogBuilder dialogBuilder = new DialogBuilder(DeviceMgtControlActivity.this);
							dialogBuilder.setTitle("Warning")
									.setMessage("Still you can perform remove action by pressing OK button \n No AuraController Found ErrorMessage "+error.getLocalizedMessage())
									.setCancellable(false)
									.setPrimaryButton(R.string.cancel, () -> {
										if (dialog != null) {
											dialog.dismiss();
											dialog = null;
										}
									})
									.setSecondaryButton(R.string.ok, () -> {
										if (dialog != null) {
											dialog.dismiss();
											dialog = null;
										}
										showProgress();
										removeTuyaDevice();

									});
							dialog = dialogBuilder.create();
							Objects.requireNonNull(dialog.getWindow()).setLayout(MATCH_PARENT, WRAP_CONTENT);
							dialog.show();

						}
					});
		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
		}
		}
	}

	/**
	 * Creates and shows a new non-cancellable spinner on each call and stores it in kProgressHUD.
	 */
	public void showProgress() {
		kProgressHUD = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please Wait")
				.setDetailsLabel("Loading")
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f)
				.show();
	}

	/**
	 * Dismisses only the spinner held in kProgressHUD, then clears the field.
	 */
	public void hideProgress() {
		if (kProgressHUD != null) {
			kProgressHUD.dismiss();
			kProgressHUD = null;
		}
	}
}
