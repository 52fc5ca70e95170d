/*
 * Shows each ControlModel of a device as a row and sends the user's changes back to the device as
 * data point writes. The model's type picks the row: 0 is a tappable on/off card, 1 is a seek bar
 * for a numeric value, and 2 is a button that opens a popup of enum choices. Binding reads the
 * schema bean (code, mode, property) to set labels, to show or wire controls by mode, and to scale
 * values. Each write builds a one-entry map from the schema id to the new value, serialises it
 * with fastjson and passes it to device.publishDps. Listeners are set again on every bind because
 * holders are recycled, and most of them re-check the holder's adapter position against dataSet
 * before acting.
 */
package com.privelor.auramaster.device.management.list.adapter;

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
 * Adapter over dataSet. Every publishDps call made from the rows goes to device, and
 * recyclerViewClickListener is told about bool-row taps before the toggle is sent.
 */
public class FragmentControlMgtAdapter extends RecyclerView.Adapter {

    /**
     * List of DeviceBean exposed through getData and setData. It is separate from dataSet, which
     * alone drives the item count, the view types and binding.
     */
    public ArrayList<DeviceBean> data = new ArrayList<>();
    public final String TAG = "FragmentControlMgtAdapter";
    private ArrayList<ControlModel> dataSet;
    Context context;
    /**
     * Size of dataSet taken once in the constructor. It stays 0 when data is null and is not
     * refreshed if the list later changes.
     */
    int total_types;
    public ITuyaDevice device;

    private RecyclerViewClickListener recyclerViewClickListener;

    /**
     * Keeps the list reference as given, so the caller's later changes to it are what getItemCount
     * and binding see. The device and the listener are stored for the row listeners.
     */
    public FragmentControlMgtAdapter(ArrayList<ControlModel> data, Context context, ITuyaDevice iTuyaDevice, RecyclerViewClickListener recyclerViewClickListener) {
        this.dataSet = data;
        this.context = context;

        if (data != null) {
            total_types = dataSet.size();
        }

        this.device = iTuyaDevice;
        this.recyclerViewClickListener = recyclerViewClickListener;

    }

    @NonNull
    public final ArrayList<DeviceBean> getData() {
        return this.data;
    }

    public final void setData(@NonNull ArrayList<DeviceBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType, so 0, 1 and 2 map to the bool, value and enum
        // layouts. Any other value, such as the -1 given for an unknown model type, falls through
        // to return null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.genric_dp_bool_tuya, parent, false);
                return new FragmentControlMgtAdapter.BoolTypeViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.generic_dp_value_tuya, parent, false);
                return new FragmentControlMgtAdapter.SliderTypeViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.generic_dp_enum_tuya, parent, false);
                return new FragmentControlMgtAdapter.EnumTypeViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is read once here and captured by the listeners below, so they act on the
        // model bound now even if the list shifts later. This is why some listeners compare it
        // against dataSet again.
        ControlModel model = dataSet.get(position);

        if (model != null) {
            switch (model.type) {
                case 0:

                    Log.i(TAG, "onBindViewHolder: name" + model.schemaBean.getCode());
                    Log.i(TAG, "onBindViewHolder: name" + model.type);
                    Log.i(TAG, "onBindViewHolder: name" + model.schemaBean.getType());
                    Log.i(TAG, "onBindViewHolder: name" + model.value);

                    ((FragmentControlMgtAdapter.BoolTypeViewHolder) holder).textView.setText(model.schemaBean.getCode());
                    // State text, card colour and shadow are only updated when the value really is
                    // a Boolean. The outline ambient shadow colour needs API 28 (P), hence the
                    // version checks.
                    if (model.value instanceof Boolean) {
                        ((FragmentControlMgtAdapter.BoolTypeViewHolder) holder).state_text.setText(((Boolean) model.value ? "Switch - ON" : "Switch - OFF"));
                        if ((Boolean) model.value) {
                            ((BoolTypeViewHolder) holder).bool_cardView.setCardBackgroundColor(context.getColor(R.color.blue_aura));
                            ((BoolTypeViewHolder) holder).bool_image.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_bulb_aura));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ((BoolTypeViewHolder) holder).bool_cardView.setOutlineAmbientShadowColor(Color.BLUE);
                            }
                        } else {
                            ((BoolTypeViewHolder) holder).bool_cardView.setCardBackgroundColor(context.getColor(R.color.card_new_bg));
                            ((BoolTypeViewHolder) holder).bool_image.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_bulb_aura));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ((BoolTypeViewHolder) holder).bool_cardView.setOutlineAmbientShadowColor(Color.BLACK);
                            }
                        }
                    }
                    break;
                case 1:

                    // A mode containing "o" hides the seek bar; otherwise the bar is shown again.
                    // The else branch matters because a recycled holder may still have the bar
                    // hidden from an earlier row.
                    if (model.schemaBean.mode.contains("o")) {
                        ((SliderTypeViewHolder) holder).seekBar.setVisibility(View.GONE);
                    } else {
                        ((SliderTypeViewHolder) holder).seekBar.setVisibility(View.VISIBLE);
                    }

                    // Codes starting with "temp" get the temp progress drawable.
                    if (model.schemaBean.code.startsWith("temp")) {
                        ((SliderTypeViewHolder) holder).seekBar.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.temp));
                    }

                    if (((SliderTypeViewHolder) holder).textViewHeader != null) {
                        ((SliderTypeViewHolder) holder).textViewHeader.setText(model.schemaBean.getCode());
                    }

                    ((SliderTypeViewHolder) holder).seekBar.setProgress((Integer) model.value);
                    Log.i(TAG, "onBindViewHolder: " + (Integer) model.value);
                    ((SliderTypeViewHolder) holder).state_value_txt.setText("" + (Integer) model.value);
                    Object obj = model.value;
                    ValueSchemaBean valueSchemaBean = SchemaMapper.toValueSchema(model.schemaBean.property);
                    int max = valueSchemaBean.max;
                    int min = valueSchemaBean.min;
                    int step = valueSchemaBean.step;
                    // Scale is ten to the power of the schema's scale, so a scale of 1 divides
                    // device values by 10 for display. Example used below: min -20, max 100 and
                    // scale 1 give scale 10 and offset 20.
                    double scale = Math.pow(10.0, (double) valueSchemaBean.getScale());
                    // negative ranges are shifted so the seek bar starts at zero
                    double offset = valueSchemaBean.min < 0 ? (double) (-valueSchemaBean.min) : 0.0;
                    // Values above max are clamped to max; values below min pass through
                    // unchanged.
                    int originValue = (Integer) obj > max ? max : (Integer) obj;
                    // Maps a device value to progress by adding offset, dividing by scale and
                    // truncating to int. With the example, 30 gives (30+20)/10 = 5, 35 gives 5.5
                    // truncated to 5, max 100 gives 12 and min -20 gives 0.
                    int curvalue = (int) ((((double) originValue) + offset) / scale);
                    int maxProgress = (int) ((((double) max) + offset) / scale);
                    int minProgress = (int) ((((double) min) + offset) / scale);
                    Log.i(TAG, "onBindViewHolder: curvalue" + curvalue);
                    ((SliderTypeViewHolder) holder).seekBar.incrementProgressBy((int) (((double) step) / scale));
                    ((SliderTypeViewHolder) holder).seekBar.setMax(maxProgress);
                    ((SliderTypeViewHolder) holder).seekBar.setMin(minProgress);
                    ((SliderTypeViewHolder) holder).seekBar.setProgress(curvalue);
                    ((SliderTypeViewHolder) holder).state_value_txt.setText(String.valueOf(curvalue));

                    ((SliderTypeViewHolder) holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            ((SliderTypeViewHolder) holder).state_value_txt.setText(String.valueOf(progress));
                        }


                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // getAdapterPosition returns -1 when the holder is no longer bound to
                            // a position, and this check rejects that too, so a stale row sends
                            // nothing.
                            if (isIndexOutOfBounds(dataSet, holder.getAdapterPosition())) {
                                return;
                            }
                            // Only schemas whose mode contains "w" are written; otherwise the bar
                            // keeps the dragged position without sending it.
                            if (model.schemaBean.mode.contains("w")) {
                                Map<String, Object> map = new HashMap<>();
                                int progress = seekBar.getProgress();
                                // Reverses the display mapping. In the example above, progress 5
                                // gives 5*10-20 = 30, and the value sent is 30.
                                double transformValuex = (double) progress * scale - offset;
                                double transformValue = transformValuex;

                                // The value is truncated to int and keyed by the schema id.
                                map.put(model.schemaBean.id, (int) transformValue);
                                device.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                        int pos = holder.getAdapterPosition();
                                        // On failure the bar goes back to the progress computed at
                                        // bind time, but only if the holder still shows this same
                                        // model. A recycled holder now bound to another row is
                                        // left alone, and the error text is shown as a toast
                                        // either way.
                                        if (!isIndexOutOfBounds(dataSet, pos) && dataSet.get(pos) == model) {
                                            seekBar.setProgress(curvalue);
                                        }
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
                case 2:
                    EnumTypeViewHolder holder1 = (EnumTypeViewHolder) holder;

                    // The label's null check guards both the label and the button text. The button
                    // shows the current value, which must be a String.
                    if (holder1.enum_textView != null) {
                        holder1.enum_textView.setText(model.schemaBean.getCode());
                        holder1.enum_button.setText((String) model.value);
                    }

                    Log.d("TAG", "onBindViewHolder: " + model.schemaBean.mode);
                    // Writable enums get a new adapter over the schema's range and new listeners
                    // on every bind, because the holder's popup is reused across rows.
                    if (model.schemaBean.mode.contains("w")) {
                        holder1.listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder1.listPopupWindow.setAnchorView(holder1.enum_button);

                        // The enum schema's range is copied into a List so an item can be looked
                        // up by its popup position.
                        List<String> items = CollectionsKt.toList(SchemaMapper.toEnumSchema(model.schemaBean.property).range);
                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<>(context, R.layout.device_mgt_item_dp_enum_popup_item, items);

                        holder1.listPopupWindow.setAdapter(adapter);

                        // Publishes the chosen item's string under the schema id and closes the
                        // popup at once. The button text only changes when the write succeeds, and
                        // a failure is only logged.
                        holder1.listPopupWindow.setOnItemClickListener((parent, view, position1, id) -> {
                            Map<String, Object> map = new HashMap<>();
                            map.put(model.schemaBean.id, items.get(position1));
                            device.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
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

                        holder1.enum_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the popup only while the holder is bound to a valid
                                // position.
                                if (isIndexOutOfBounds(dataSet, holder.getAdapterPosition())) {
                                    return;
                                }
                                ((EnumTypeViewHolder) holder).listPopupWindow.show();
                            }
                        });
                    } else {
                        // Non-writable enums clear the popup adapter and listeners left from an
                        // earlier bind, so a recycled holder cannot write to this row.
                        holder1.listPopupWindow.setOnItemClickListener(null);
                        holder1.listPopupWindow.setAdapter(null);
                        holder1.enum_button.setOnClickListener(null);
                    }

                    break;
            }
        }

        // The whole row reacts to taps for type 0 and for type 2 with "w" in the mode. Type 1 rows
        // respond only through their seek bar.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For bool rows the value is read again from dataSet at the current adapter
                // position, not from the captured model, so the toggle uses the latest value. The
                // click listener is told first, then the negated Boolean is published under the
                // schema id. A failed write shows a long toast, and nothing here changes the model
                // on success.
                if (holder.getItemViewType() == 0) {
                    if (isIndexOutOfBounds(dataSet, holder.getAdapterPosition())) {
                        return;
                    }
                    if ((holder instanceof BoolTypeViewHolder) && model != null) {
                        if (dataSet.size() > holder.getAdapterPosition()) {
                            recyclerViewClickListener.onClickListner(holder.getAdapterPosition(), holder);
                            Map<String, Object> map = new HashMap<>();
                            if (dataSet.get(holder.getAdapterPosition()).value instanceof Boolean) {
                                Boolean val = !(Boolean) dataSet.get(holder.getAdapterPosition()).value;
                                map.put(dataSet.get(holder.getAdapterPosition()).schemaBean.getId(), val);
                                device.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                        Toast.makeText(context, "Activate error-->" + error, Toast.LENGTH_LONG).show();

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });

                            }
                        }
                    }
                } else if (holder.getItemViewType() == 2 && model != null && model.schemaBean.mode.contains("w")) {
                    // Relies on the popup that the writable branch above set up for this holder.
                    EnumTypeViewHolder enumTypeViewHolder = (EnumTypeViewHolder) holder;
                    enumTypeViewHolder.listPopupWindow.show();
                }
            }
        });
    }

    /**
     * True for negative indexes and for anything past the last element. For an empty list the last
     * valid index is -1, so every index is out of bounds, including the -1 that getAdapterPosition
     * returns for an unbound holder.
     */
    private static boolean isIndexOutOfBounds(@NonNull List<ControlModel> list, int index) {
        return index < 0 || index > getLastValidIndex(list);
    }

    private static int getLastValidIndex(List<ControlModel> list) {
        return list.size() - 1;
    }

    @Override
    public int getItemCount() {
        // Counts dataSet directly, unlike total_types, so it follows later changes to the list.
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the model type to itself for 0 to 2 and to -1 otherwise.
        switch (dataSet.get(position).type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return -1;
    }

    /**
     * Holds the label, state text, card and image of a bool row, looked up once per inflated view.
     */
    public static class BoolTypeViewHolder extends RecyclerView.ViewHolder {
        TextView textView, state_text;
        CardView bool_cardView;
        ImageView bool_image;

        public BoolTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.bool_header_textView);
            this.bool_cardView = (CardView) itemView.findViewById(R.id.bool_card);
            this.state_text = (TextView) itemView.findViewById(R.id.bool_state_text);
            this.bool_image = (ImageView) itemView.findViewById(R.id.state_image);
        }
    }

    /**
     * Holds the label, seek bar and value text of a numeric row. Binding null-checks
     * textViewHeader before it uses it.
     */
    public static class SliderTypeViewHolder extends RecyclerView.ViewHolder {
        TextView textViewHeader, state_value_txt;
        SeekBar seekBar;
        ImageView imageView;

        public SliderTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewHeader = (TextView) itemView.findViewById(R.id.gntvname);
            this.imageView = (ImageView) itemView.findViewById(R.id.icon);
            this.seekBar = (SeekBar) itemView.findViewById(R.id.seek_custom);
            this.state_value_txt = (TextView) itemView.findViewById(R.id.speed_text);
        }
    }

    /**
     * Each holder owns one ListPopupWindow, created with the button's context and reused on every
     * rebind. Binding anchors it to the button when the row is writable.
     */
    public static class EnumTypeViewHolder extends RecyclerView.ViewHolder {
        TextView enum_textView;
        Button enum_button;
        ListPopupWindow listPopupWindow;

        public EnumTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.enum_textView = (TextView) itemView.findViewById(R.id.gnenumtvname);
            this.enum_button = (Button) itemView.findViewById(R.id.btnDpenum);
            this.listPopupWindow = new ListPopupWindow(this.enum_button.getContext(), null, R.attr.listPopupWindowStyle);
        }
    }

}
