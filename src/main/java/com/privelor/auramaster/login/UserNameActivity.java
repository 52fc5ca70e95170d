/*
 * Hosts a list screen: on first creation it adds an AddEndpointsFragment into the static_fragment
 * container, below a toolbar whose up arrow acts as back. As the fragment's interaction listener,
 * the activity receives the Devices item callback.
 */
package com.privelor.auramaster.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AddEndpointsFragment;
import com.privelor.auramaster.model.Devices;

/**
 * Implements the listener interface declared by AddEndpointsFragment, whose
 * onListFragmentInteraction method receives a Devices item.
 */
public class UserNameActivity extends AppCompatActivity implements AddEndpointsFragment.OnListFragmentInteractionListener {

    private String[] urls = new String[3];
    private String url = "https://pokeapi.co/api/v2/pokemon-form/1/";
    private EditText username;
    Button next;
    private Dialog dialog;
    private CheckBox checkBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_item_2);
        setSupportActionBar((Toolbar) findViewById(R.id.common_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Skipping the add on recreation keeps a second copy of the fragment from stacking in the
        // same container.
        if (savedInstanceState == null) {
            AddEndpointsFragment fragment = AddEndpointsFragment.newInstance(1);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment is added only on first creation; on recreation it is restored from saved state.
            fragmentTransaction.add(R.id.static_fragment, fragment).commit();
        }
    }


    private void popup() {


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = null;
        if (inflater != null) {
            popUpView = inflater.inflate(R.layout.custom_dialog1, null);
            ((TextView) popUpView.findViewById(R.id.dialog_message)).setText("hello from popup");

        }

        PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(popUpView, Gravity.TOP, 50, 50);
    }


    private void showDialog(String mMessage) {
        dialog = new Dialog(UserNameActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            wlp.y = 50;
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(wlp);

        }
        dialog.setContentView(R.layout.custom_dialog1);
        TextView message = dialog.findViewById(R.id.dialog_message);
        ImageView cancel = dialog.findViewById(R.id.dialog_close);
        message.setText(mMessage);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Delegates up navigation to the back behavior and returns true to report it as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onListFragmentInteraction(Devices item) {

    }
}
