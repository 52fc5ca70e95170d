/*
 * A RecyclerView adapter that shows one test row per TestingApplianceModel. Each row has a power
 * switch and, unless all_state is set, fields for room, floor and device name plus a type picker.
 * Typed text and picked types go into four maps keyed by adapter position, and getValue later
 * reads them back to build a model for a row. Flipping a row's switch posts a power command to
 * that appliance through requestTest. The adapter itself is the Volley listener and shows a toast
 * on success or failure.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.TestingApplianceModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestingDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VolleyResponseListener {

    private final static String TAG = TestingDeviceAdapter.class.getSimpleName();
    public Context context1,context2;
    /**
     * Per-row inputs, each keyed by the row's adapter position and overwritten on every edit, so a
     * map holds only the latest value for that row. roomname, floor_name and device_name_array
     * keep trimmed text; selectedItem keeps the picked type.
     */
    public HashMap<Integer, String> roomname = new HashMap<Integer, String>();
    public HashMap<Integer, String> floor_name = new HashMap<Integer, String>();
    public HashMap<Integer, String> device_name_array = new HashMap<Integer, String>();
    public HashMap<Integer, String> selectedItem = new HashMap<Integer, String>();
    public ArrayList<String> device_type_array = new ArrayList<String>();
    /**
     * Fixed choices offered in each row's type drop-down; the picked string is stored unchanged in
     * selectedItem.
     */
    public String[] type_array = {"Light", "Fan", "TV", "Curtain", "Door Lock", "Ac", "Motion Sensor", "Temperature Sensor", "Door/Window Sensor", "Smoke Sensor", "Lux Sensor"};
    private ArrayList<TestingApplianceModel> data;
    private boolean all_state;
    private String type;
    /**
     * Last JSON body sent by a switch, not the server's reply, which arrives in onResponse or
     * onError instead.
     */
    private String response;
    private VolleyResponseListener volleyResponseListener;

    public TestingDeviceAdapter(ArrayList<TestingApplianceModel> data, boolean all_state,Context context1) {
        this.data = data;
        this.all_state = all_state;
        this.context1 = context1;
        // The adapter is its own Volley listener, so every request sent from any row reports back
        // to the two toast methods below.
        volleyResponseListener = this;
    }

    @Override
    public long getItemId(int i) {
        return i;

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView pools holders per position and does
        // not rebind a holder made for one row to a different row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testing_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // all_state is fixed for the adapter's life, so every row either hides or shows the naming
        // fields. With them hidden nothing fills the maps, and getValue returns its placeholder.
        if (all_state){
            viewHolder.text_field_layout.setVisibility(View.GONE);
        }else {
            viewHolder.text_field_layout.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the heading is set here, as "Endpoints" plus the 1-based row number; for example,
        // position 0 gives "Endpoints1" with no space.
        Log.i(TAG, "onBindViewHolder: ");
        ((ViewHolder) holder).heading.setText("Endpoints" + (position + 1 ));
    }


    @Override
    public int getItemCount() {

        // The count follows data, not the maps, so a row exists for every model even before
        // anything is typed into it.
        return data.size();
    }

    @Override
    public void onResponse(String str) {
        // Runs for a request from any row, so the toast does not say which appliance answered.
        Toast.makeText(context1, "Successful", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(context1, "Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Row holder for testing_item_layout. Its listeners write into the enclosing adapter's maps
     * and read its data list, which ties each holder to one adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText room_name, floor_no, device_name;
        public Switch on;
        public TextView heading;
        public LinearLayout text_field_layout;
        public AutoCompleteTextView device_type;

        public ViewHolder(View itemView) {
            super(itemView);
            on = (Switch) itemView.findViewById(R.id.on_test);
            heading = (TextView) itemView.findViewById(R.id.label_test);
            room_name= (EditText)itemView.findViewById(R.id.add_device_room_name);
            text_field_layout = (LinearLayout)itemView.findViewById(R.id.text_field);
            floor_no = (EditText)itemView.findViewById(R.id.add_device_floor_name);
            device_name = (EditText)itemView.findViewById(R.id.add_device_name);
            device_type = (AutoCompleteTextView)itemView.findViewById(R.id.select_type);

            room_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The text is trimmed before storing, so "  Hall " is kept as "Hall". Each
                        // keystroke replaces the row's previous value.
                        String room_name_text = s.toString().trim();
                        roomname.put(getBindingAdapterPosition(), room_name_text);
                        Log.d("TAG", "onTextChanged: room-name "+room_name_text+""+"size"+roomname.size());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            device_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Same pattern as the room name: the trimmed text replaces this row's
                        // entry on every change.
                        device_name_array.put(getBindingAdapterPosition(), s.toString().trim());
                        Log.d("TAG", "onTextChanged: device-name "+s.toString()+""+"size"+device_name_array.size());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            floor_no.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Floor text is stored trimmed as a string and is not parsed as a number.
                        floor_name.put(getBindingAdapterPosition(), s.toString().trim());
                        Log.i("TAG", "onTextChanged: floor num "+s.toString()+" size "+floor_name.size());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context1, android.R.layout.simple_list_item_1, type_array);
            device_type.setAdapter(arrayAdapter);
            device_type.requestFocus();
            // Not focusable by touch, so a tap does not open the keyboard; the click listener
            // below opens the list instead, making the field pick-only.
            device_type.setFocusableInTouchMode(false);
            device_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    device_type.showDropDown();
                }
            });
            device_type.setOnItemClickListener((adapterView, view, i, l) -> {
                try {
                    // Stores the text of the tapped entry i; for example, i = 1 stores "Fan" for
                    // this row.
                    selectedItem.put(getBindingAdapterPosition(), device_type.getAdapter().getItem(i).toString());
                    Log.i("TAG", "ViewHolder: selected item " + selectedItem + " , size " + selectedItem.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            on.setOnCheckedChangeListener((compoundButton, b) -> {
                // Looks up the row's model at the moment of the tap; its address and ip decide
                // where the power command goes.
                TestingApplianceModel applianceModels = data.get(getBindingAdapterPosition());
                Log.i("TAG", "ViewHolder: " + applianceModels.getDevice_type());
                // Checked sends value "1" and unchecked sends "0", both under function "power".
                if (b) {
                    response = requestTest(applianceModels.address,applianceModels.ip, "power", "1",context1,volleyResponseListener);
                } else {
                    response = requestTest(applianceModels.address,applianceModels.ip, "power", "0",context1,volleyResponseListener);
                }
                Log.i("TAG", "onBindViewHolder: " + response);
            });
        }
    }

    public TestingApplianceModel getValue(int position, int index) throws IndexOutOfBoundsException {

        // All four maps must hold an entry for this row; otherwise a placeholder marked
        // "error" is returned.
        if (floor_name.get(position) != null && device_name_array.get(position) != null && selectedItem.get(position) != null && roomname.get(position) != null) {
            // The values are passed in the order floor, device name, type, room, then the status
            // string. For example, row 2 holding "1", "Lamp", "Light" and "Hall" yields a model
            // with status "no error".
            return new TestingApplianceModel(floor_name.get(position), device_name_array.get(position), selectedItem.get(position), roomname.get(position), "no error");
        }
        return new TestingApplianceModel("a", "b", "c", "d", "error");
    }

    /**
     * Alternative row holder with plain text fields for the level layout. Its text watchers only
     * log and store nothing. Its switch sends the same power command as ViewHolder.
     */
    public class LevelTypeViewHolder extends RecyclerView.ViewHolder {
        public EditText level_room_name, level_floor_no, level_device_name, level_device_type;
        public Switch on;
        public TextView heading;

        public LevelTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            heading = (TextView) itemView.findViewById(R.id.label_test);
            on = (Switch) itemView.findViewById(R.id.level_on_test);
            level_room_name = (EditText) itemView.findViewById(R.id.level_device_room_name);
            level_floor_no = (EditText) itemView.findViewById(R.id.level_device_floor_name);
            level_device_name = (EditText) itemView.findViewById(R.id.level_device_name);
            level_device_type = (EditText) itemView.findViewById(R.id.level_device_type);

            level_room_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            level_device_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            level_floor_no.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            level_device_type.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("TAG", "beforeTextChanged: " + s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Log.i("TAG", "onTextChanged: " + s.toString() + " position " + getBindingAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("TAG", "afterTextChanged: " + s.toString());
                }
            });
            on.setOnCheckedChangeListener((compoundButton, b) -> {
                TestingApplianceModel applianceModels = data.get(getBindingAdapterPosition());
                if (b) {
                    response = requestTest(applianceModels.address,applianceModels.ip,"power","1",context1,volleyResponseListener);
                } else {
                    response = requestTest(applianceModels.address,applianceModels.ip,"power","0",context1,volleyResponseListener);

                }
                Log.i("TAG", "onBindViewHolder: " + response);
            });
        }
    }

    /**
     * Builds the body {"control": {address: {"function": Function, "value": Value}}} and POSTs it
     * to /api/0000/auc on port 9980 of the given ip. The reply goes to volleyResponseListener.
     * Returns the body string once the request is handed to VolleyUtils, or null if building the
     * JSON fails. For example, address "a1" with the switch on sends {"control": {"a1":
     * {"function": "power", "value": "1"}}}.
     */
    public static String requestTest(String address,String ip,String Function, String Value,Context context,VolleyResponseListener volleyResponseListener) {
        JSONObject parentObj = new JSONObject();
        JSONObject endpoint = new JSONObject();
        JSONObject controlObj = new JSONObject();
        try {
            // controlObj and endpoint are filled after being nested. org.json keeps the object
            // references, so the later puts still appear in parentObj's output.
            parentObj.put("control",controlObj);
            controlObj.put(address, endpoint);
            endpoint.put("function", Function);
            endpoint.put("value", Value);
            String url = "http://"+ ip +":9980"+"/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST,url,parentObj.toString(), volleyResponseListener);
            return parentObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
