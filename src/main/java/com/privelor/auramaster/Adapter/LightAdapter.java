/*
 * Binds a list of endpoints to light rows and turns user input into device commands.
 * onBindViewHolder sets each row's name and its visible control. Its listeners look up the row's
 * endpoint only when an event fires. A switch toggle changes the bulb tint and glow, then passes
 * the endpoint's id, macid and new power state to callJson. callJson finds the controller's
 * address and hands the JSON to a SendDeviceDetails task, which posts it off the UI thread and
 * logs the reply. The seek bar only resizes the glow on screen.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Controller;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightAdapter extends RecyclerView.Adapter<LightAdapter.MyViewHolder> {

    /**
     * Backs the rows: its order is the row order and its size is the item count.
     */
    private ArrayList<Endpoints> panelappliances;
    private ArrayList<Controller> controllers;
    private ArrayList<String> personNames;
    private float grad = 157.30f;
    private Context context;

    public LightAdapter(Context context, ArrayList<Endpoints> panelappliances) {
        this.panelappliances = panelappliances;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.light_layout_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Each bind starts the glow at radius 0, because a recycled holder keeps the same drawable
        // and whatever radius an earlier row gave it.
        holder.bulbgd.setGradientRadius(0f);

        // The manufacturer picks the control: "Philips" rows show only the switch, "Havells"
        // rows only the seek bar, and any other manufacturer hides both.
        if (panelappliances.get(holder.getBindingAdapterPosition()).getManufacturer().equals("Philips")) {
            holder.aSwitch.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.GONE);
        } else if (panelappliances.get(holder.getBindingAdapterPosition()).getManufacturer().equals("Havells")) {
            holder.seekBar.setVisibility(View.VISIBLE);
            holder.aSwitch.setVisibility(View.GONE);
        } else {
            holder.aSwitch.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.GONE);
        }

        holder.name.setText(panelappliances.get(holder.getBindingAdapterPosition()).getName());
        // Setting a listener replaces the one left by an earlier bind. Inside it the endpoint is
        // read through getBindingAdapterPosition, so a toggle acts on the row the holder shows
        // now.
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    System.out.println(panelappliances.get(holder.getBindingAdapterPosition()).getId());
                    holder.bulb_image.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
                    // 157.30 is the full glow when the light is on; switching off sets it back to
                    // 0.
                    holder.bulbgd.setGradientRadius(157.30f);
                    callJson(panelappliances.get(holder.getBindingAdapterPosition()).getId(), panelappliances.get(holder.getBindingAdapterPosition()).getMacid(), "power", true);
                } else {
                    System.out.println("false");
                    holder.bulbgd.setGradientRadius(0f);
                    holder.bulb_image.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack), PorterDuff.Mode.MULTIPLY);
                    callJson(panelappliances.get(holder.getBindingAdapterPosition()).getId(), panelappliances.get(holder.getBindingAdapterPosition()).getMacid(), "power", false);
                }
            }
        });

        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius grows linearly with progress: progress 50 gives 50 × 1.68 = 84.0.
                float radius = (float) (seekBar.getProgress() * 1.68);
                System.out.println(radius);
                holder.bulbgd.setGradientRadius(radius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds {"control":[id, action, value]}, e.g. {"control":["5","power",true]}, and posts it on
     * a background task to the controller stored for macid. A JSONException is only printed, and
     * then nothing is sent; nor is anything sent for a controller not in the device table.
     */
    private void callJson(String id, String macid, String action, boolean value) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        jsonArray.put(action);
        jsonArray.put(value);

        try {
            jsonObject.put("control", jsonArray);
            System.out.println(jsonObject);
            DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(macid);
            if (deviceData != null) {
                // The target is the stored IP on port 9980, path /api/0000/db. Each call builds a
                // new task, since an AsyncTask instance can be executed only once.
                new SendDeviceDetails().execute("http://" + deviceData.getIp() + ":9980/api/0000/db", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return panelappliances.size();
    }

    /**
     * Caches a row's views. The bulb view's background must be a GradientDrawable, or the cast in
     * the constructor throws ClassCastException.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ConstraintLayout constraintLayout;
        Switch aSwitch;
        SeekBar seekBar;
        ImageView bulb, bulb_image;
        final GradientDrawable bulbgd;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.light_name);
            aSwitch = itemView.findViewById(R.id.appliance_switch);
            seekBar = itemView.findViewById(R.id.seekbar);
            bulb = itemView.findViewById(R.id.bulb);
            bulb_image = itemView.findViewById(R.id.light_image);
            constraintLayout = itemView.findViewById(R.id.constraint_layout);
            bulbgd = (GradientDrawable) bulb.getBackground();
        }
    }

    /**
     * Takes the URL as the first argument and the JSON text as the second. It posts the JSON on a
     * background thread and hands the response text to onPostExecute.
     */
    private static class SendDeviceDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the reply one char at a time until read returns -1. Any exception is only printed,
         * and the task then returns what was read so far, which may be "". The finally block
         * disconnects on both paths.
         */
        @Override
        protected String doInBackground(String... strings) {
            String data = "";

            HttpURLConnection httpURLConnection = null;
            try {

                httpURLConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                // The body is the JSON prefixed with "PostData=", for example
                // PostData={"control":["5","power",true]}.
                wr.writeBytes("PostData=" + strings[1]);
                wr.flush();
                wr.close();

                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);

                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    data += current;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Runs on the UI thread and logs the reply text, or "" after a failure.
            Log.e("TAG", data);
        }
    }
}
