/*
 * Shows a device's data points as a list of three row kinds and sends user changes back to that
 * device. getItemViewType turns each model's type into a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the row and attaches its listeners on every
 * bind. The three row kinds are switch cards, seek-bar sliders and enum buttons with a popup.
 * Every write goes through device.publishDps as a JSON object that maps the data point id to the
 * new value. The model list and the device handle are shared by all rows and are read again when
 * listeners fire.
 */
package com.privelor.auramaster.device.management.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.list.tag.ControlModel;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Rows, counts and view types all come from the same dataSet object passed to the constructor,
 * which is kept as given rather than copied.
 */
public class ControlMgtAdapter extends RecyclerView.Adapter {
    public final String TAG = "ControlMgtAdapter";
    /**
     * Target of every publishDps call made by enum, slider and switch rows.
     */
    public ITuyaDevice device;
    /**
     * Called only by switch-row clicks, before the toggled value is published.
     */
    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Used only by getData and setData; binding and counting read dataSet, not this list.
     */
    public ArrayList<DeviceBean> data = new ArrayList<>();
    private ArrayList<ControlModel> dataSet;
    Context context;
    /**
     * Set once from the list size at construction and not updated when the list changes.
     */
    int total_types;
    public ControlMgtAdapter(ArrayList<ControlModel> data, Context context, ITuyaDevice tuyaDevice,RecyclerViewClickListener recyclerViewClickListener) {
        this.dataSet = data;
        this.context = context;
        if(data != null) {
            total_types = dataSet.size();
        }
        this.device = tuyaDevice;
        this.recyclerViewClickListener = recyclerViewClickListener;
    }

    public final ArrayList<DeviceBean> getData() {
        return data;
    }

    public final void setData(ArrayList<DeviceBean> arrayList) {
        this.data = arrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 gives the switch card, 1 the slider and 2 the
        // enum button layout.
        switch (viewType) {
            case 0:
                View bool_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genric_dp_bool_tuya,parent,false);
                return new BoolTypeViewHolder(bool_view);

            case 1:
                View slider_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_dp_value_tuya,parent,false);
                return new SliderTypeViewHolder(slider_view);

            case 2:
                View enum_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_dp_enum_tuya,parent,false);
                return new EnumTypeViewHolder(enum_view);
        }
        return null;
    }
    /**
     * Checks positions from getAdapterPosition, which is RecyclerView.NO_POSITION (-1) while a
     * holder no longer maps to an item. With three items, -1 and 3 are rejected and 0 to 2 pass.
     */
    private static boolean isIndexOutOfBounds(List<ControlModel> lst, int itemIndex) {
        return itemIndex < 0 || itemIndex >= lst.size();
    }

    private static int getLastValidIndex(List<ControlModel> lst) {
        return lst.size() - 1;
    }


    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The listeners set during this bind capture this model, so a recycled holder acts on the
        // model of its latest bind.
        final ControlModel controlModel = dataSet.get(position);
        if (controlModel != null) {
            // The model type picks the branch, and it must agree with the view type used to create
            // the holder, because each branch casts holder to one class.
            switch (controlModel.type){
                case 2:
                    final EnumTypeViewHolder enumTypeViewHolder = (EnumTypeViewHolder) holder;
                        // The label and button text are set only when the label view exists, and
                        // the value is cast to String for the button.
                        if (enumTypeViewHolder.enum_textView != null){
                            enumTypeViewHolder.enum_textView.setText(controlModel.schemaBean.getCode());
                            enumTypeViewHolder.enum_button.setText((String) controlModel.value);
                        }
                    Log.d("TAG", "onBindViewHolder: " + controlModel.schemaBean.mode);
                        // For writable points this branch wires the popup. The else branch clears
                        // the adapter and listeners so that a reused holder keeps none from an
                        // earlier writable enum.
                        if (controlModel.schemaBean.mode.contains("w")){
                            enumTypeViewHolder.listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                            enumTypeViewHolder.listPopupWindow.setAnchorView(enumTypeViewHolder.enum_button);
                            // The popup entries are the enum schema's range, copied into one list
                            // that both the adapter and the click handler index by the same
                            // position.
                            final List<String> items = CollectionsKt.toList(SchemaMapper.toEnumSchema(controlModel.schemaBean.property).range);
                            ArrayAdapter adapter = new ArrayAdapter(context,  R.layout.device_mgt_item_dp_enum_popup_item, items);
                            enumTypeViewHolder.listPopupWindow.setAdapter(adapter);
                            // Picking an entry sends a one-entry map of data point id to that
                            // entry. The button text changes only on success, but the popup closes
                            // straight away whatever the outcome.
                            enumTypeViewHolder.listPopupWindow.setOnItemClickListener((parent, view, position1, id) -> {
                                Map map = new HashMap();
                                map.put(controlModel.schemaBean.id, items.get(+position1));
                                device.publishDps(JSONObject.toJSONString(map), new IResultCallback()  {
                                    @Override
                                    public void onError(String code, String error) {
                                        Log.e("MeshDpEnumItem", code + " --> " + error);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ((EnumTypeViewHolder) holder).enum_button.setText(items.get(position1));
                                    }
                                });
                                ((EnumTypeViewHolder) holder).listPopupWindow.dismiss();
                            });

                            enumTypeViewHolder.enum_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ignores taps once the holder has no valid adapter position.
                                    if (isIndexOutOfBounds(dataSet, holder.getAdapterPosition())) {
                                        return;
                                    }
                                    ((EnumTypeViewHolder) holder).listPopupWindow.show();
                                }
                            });
                        } else {
                            enumTypeViewHolder.listPopupWindow.setOnItemClickListener(null);
                            enumTypeViewHolder.listPopupWindow.setAdapter(null);
                            enumTypeViewHolder.enum_button.setOnClickListener(null);
                        }
                    break;

                case 1:
                    SliderTypeViewHolder sliderTypeViewHolder = (SliderTypeViewHolder) holder;

                    // Visibility is set in both branches because holders are reused across rows
                    // with different modes.
                    if (controlModel.schemaBean.mode.contains("o")){
                        sliderTypeViewHolder.seekBar.setVisibility(View.GONE);
                    }else {
                        sliderTypeViewHolder.seekBar.setVisibility(View.VISIBLE);
                    }



                    if (controlModel.schemaBean.code.startsWith("temp")){
                        sliderTypeViewHolder.seekBar.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.temp));
                    }
                    if (sliderTypeViewHolder.textViewHeader != null){
                        sliderTypeViewHolder.textViewHeader.setText(controlModel.schemaBean.getCode());
                    }

                    // This raw progress is overwritten by the scaled value that is set once the
                    // range has been applied below.
                    sliderTypeViewHolder.seekBar.setProgress((Integer) controlModel.value);
                    Log.i(TAG, "onBindViewHolder: " + (Integer) controlModel.value);

                    int curvalue = (Integer) controlModel.value;
                    // The value schema supplies the min, max, scale and step used for the display
                    // mapping.
                    ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(controlModel.schemaBean.property);

                    // Shift negative ranges to start at zero, then apply the schema's decimal scale
                    double finalOffset = valueSchemaBean.min < 0 ? -valueSchemaBean.min : 0;
                    double scale = Math.pow(10, valueSchemaBean.getScale());
                    double finalCurValue = 0;
                    double finalMin = 0;
                    double finalMax = 0;

                    // Only values above max are capped; a value below min passes through
                    // unchanged.
                    int clampedValue = curvalue > valueSchemaBean.max ? valueSchemaBean.max : curvalue;
                    // Example with min -20, max 100, scale 1 and value 30: offset 20 and divisor
                    // 10 give progress (30+20)/10 = 5 and a range of 0 to 12. The int casts drop
                    // fractions, so a value of 35 would also show 5.
                    finalCurValue = (clampedValue + finalOffset) / scale;
                    finalMin = (valueSchemaBean.min + finalOffset)  / scale;
                    finalMax = (valueSchemaBean.max + finalOffset) / scale;

                    Log.i(TAG, "onBindViewHolder: curvalue" + (int)finalCurValue);
                    sliderTypeViewHolder.seekBar.incrementProgressBy((int) (valueSchemaBean.step / scale));
                    sliderTypeViewHolder.seekBar.setMax((int) finalMax);
                    sliderTypeViewHolder.seekBar.setMin((int) finalMin);
                    sliderTypeViewHolder.seekBar.setProgress((int) finalCurValue);
                    // The label shows the same scaled progress that onProgressChanged shows.
                    sliderTypeViewHolder.state_value_txt.setText(String.valueOf((int) finalCurValue));

                    // Dragging only updates the label, and nothing is sent to the device until the
                    // touch ends.
                    sliderTypeViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            ((SliderTypeViewHolder) holder).state_value_txt.setText(String.valueOf(progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Stops if the holder was detached or its position has gone stale.
                            if (isIndexOutOfBounds((ArrayList) dataSet, holder.getAdapterPosition())) {
                                return;
                            }

                            // Only writable points are published; for the others the bar moves
                            // locally and nothing is sent.
                            if (controlModel.schemaBean.mode.contains("w")){
                                Map map = new HashMap();
                                // This reverses the display mapping. Progress 3 with divisor 10
                                // and offset 20 gives 3 * 10 - 20 = 10, which is sent back.
                                map.put(controlModel.schemaBean.id, (int) (seekBar.getProgress() * scale - finalOffset));
                                device.publishDps(JSONObject.toJSONString(map), new IResultCallback()  {
                                    @Override
                                    public void onError(String code, String error) {
                                        Log.e(TAG, code + " --> " + error);
                                        // The reset happens only if this holder is still bound to
                                        // the same model, since the callback can arrive after the
                                        // holder has been recycled for another row. The restored
                                        // progress is the bound value passed through the same
                                        // mapping.
                                        int pos = holder.getAdapterPosition();
                                        if (!isIndexOutOfBounds(dataSet, pos) && dataSet.get(pos) == controlModel) {
                                            seekBar.setProgress((int) ((clampedValue + finalOffset) / scale));
                                        }
                                        // The device's error message is shown to the user after
                                        // the bar is reset.
                                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            }
                        }
                    });
                    break;

                case 0:
                    Log.i(TAG, "onBindViewHolder: name" +controlModel.schemaBean.code);
                    Log.i(TAG, "onBindViewHolder: name" +controlModel.type);
                    Log.i(TAG, "onBindViewHolder: name" +controlModel.schemaBean.getType());
                    Log.i(TAG, "onBindViewHolder: name" + controlModel.value);
                    // The header always shows the data point code, even when the value is not a
                    // Boolean.
                    BoolTypeViewHolder boolTypeViewHolder = (BoolTypeViewHolder) holder;
                    boolTypeViewHolder.textView.setText(controlModel.schemaBean.getCode());
                    // A non-Boolean value leaves the state text, card colour and image as the
                    // holder had them from any earlier bind.
                    if (controlModel.value instanceof Boolean) {
                        boolTypeViewHolder.state_text.setText(((Boolean) controlModel.value).booleanValue() ? "Switch - ON" : "Switch - OFF");
                        if (((Boolean) controlModel.value).booleanValue()) {
                            boolTypeViewHolder.bool_cardView.setCardBackgroundColor(context.getColor(R.color.blue_aura));
                            boolTypeViewHolder.bool_image.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_bulb_aura));
                            // setOutlineAmbientShadowColor exists only from API 28 (P) onward,
                            // hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                boolTypeViewHolder.bool_cardView.setOutlineAmbientShadowColor(Color.BLUE);
                            }
                        } else {
                            boolTypeViewHolder.bool_cardView.setCardBackgroundColor(context.getColor(R.color.card_new_bg));
                            boolTypeViewHolder.bool_image.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_bulb_aura));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                boolTypeViewHolder.bool_cardView.setOutlineAmbientShadowColor(Color.BLACK);

                            }
                        }
                    }
                    break;
            }
        }

        // The row click listener is set for every row kind, but only switch rows and writable enum
        // rows react to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.getItemViewType() == 0) {
                    if (isIndexOutOfBounds(dataSet, holder.getAdapterPosition())) {
                        return;
                    }
                    if (holder instanceof BoolTypeViewHolder) {
                        // Reads the model at the current adapter position rather than the captured
                        // one, so the toggle uses the value held in dataSet at the moment of the
                        // click.
                        if (controlModel != null && dataSet.size() > holder.getAdapterPosition()) {
                            if (recyclerViewClickListener != null) {
                                // The listener is told about the click before the value is
                                // published.
                                recyclerViewClickListener.onClickListner(holder.getAdapterPosition(), holder);
                            }
                            Map map = new HashMap();

                            if (dataSet.get(holder.getAdapterPosition()).value instanceof Boolean) {
                                Boolean boolean1 = (Boolean) dataSet.get(holder.getAdapterPosition()).value;
                                // Sends the opposite of the stored value, so stored true publishes
                                // false. Both callbacks are empty, so this method changes neither
                                // the model nor the view.
                                boolean boolean2 = !boolean1.booleanValue();
                                map.put(dataSet.get(holder.getAdapterPosition()).schemaBean.getId(), Boolean.valueOf(boolean2));
                                device.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                            }
                        }
                    }
                }else if(holder.getItemViewType() == 2 && controlModel != null && controlModel.schemaBean.mode.contains("w")){
                    ((EnumTypeViewHolder) holder).listPopupWindow.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Model types 0, 1 and 2 map straight to view types, and any other type gives -1.
        switch (dataSet.get(position).type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Each enum holder owns one popup, created from the button's context with the
     * listPopupWindowStyle attribute; each bind reconfigures it rather than creating a new one.
     */
    public static class EnumTypeViewHolder extends RecyclerView.ViewHolder{
        Button enum_button;
        TextView enum_textView;
        ListPopupWindow listPopupWindow;

        public EnumTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            enum_textView = itemView.findViewById(R.id.gnenumtvname);
            enum_button = itemView.findViewById(R.id.btnDpenum);
            listPopupWindow = new ListPopupWindow(enum_button.getContext() , null,R.attr.listPopupWindowStyle);
        }
    }

    /**
     * Caches the slider layout's seek bar, header, value label and icon views.
     */
    public static class SliderTypeViewHolder extends RecyclerView.ViewHolder{
        SeekBar seekBar;
        TextView textViewHeader, state_value_txt;
        ImageView imageView;

        public SliderTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewHeader = itemView.findViewById(R.id.gntvname);
            imageView = itemView.findViewById(R.id.icon);
            seekBar = itemView.findViewById(R.id.seek_custom);
            state_value_txt = itemView.findViewById(R.id.speed_text);
        }
    }

    /**
     * Caches the card, state text, bulb image and header views that the switch branch recolours
     * and fills.
     */
    public static class BoolTypeViewHolder extends RecyclerView.ViewHolder{
        CardView bool_cardView;
        TextView state_text;
        ImageView bool_image;
        TextView textView;
        public BoolTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bool_header_textView);
            bool_cardView = itemView.findViewById(R.id.bool_card);
            state_text = itemView.findViewById(R.id.bool_state_text);
            bool_image = itemView.findViewById(R.id.state_image);
        }
    }
}
