/*
 * Backs a list of channel names where each row has a quantity with plus and minus buttons and a
 * radio button marking one selected row. Counts the user changes are kept per row position in
 * value1, apart from the recycled views, and getData reads back the count for the selected row.
 * The selection is set from outside through setSelectedIndex and shown on the next getView call.
 */
package com.privelor.auramaster.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privelor.auramaster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IrChannelAdapter extends BaseAdapter  {

    private String[] mobileArray;
    private Activity activity;
    private int desertNumber;
    private ArrayList<Integer> value;
    private int[] prev_position;
    /**
     * Row position to the count last set with the buttons; rows never touched have no entry.
     */
    private HashMap<Integer,Integer> value1=new HashMap<>();
    /**
     * True when the row most recently bound by getView was the selected one; getData checks it
     * first.
     */
    private boolean previous = false;
    /**
     * -1 means no row is selected, so no radio button is checked.
     */
    private int selectedPosition = -1;

    public IrChannelAdapter(String[] mobileArray, Activity activity, ArrayList<Integer> value) {
        super();
        this.mobileArray = mobileArray;
        this.activity = activity;
        this.value = value;

    }

    @Override
    public int getCount() {
        return mobileArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mobileArray[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;
        // The button listeners are set only when a view is inflated, and they read the position
        // of the row currently bound from the holder.
        if(convertView==null){

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_channel_list, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.channel_name);
            viewHolder.quantity = convertView.findViewById(R.id.quantity);
            viewHolder.increment = convertView.findViewById(R.id.increment);
            viewHolder.decrement = convertView.findViewById(R.id.decrement);
            viewHolder.radioButton=convertView.findViewById(R.id.checkbox_channel);
            // Captured from the freshly inflated layout before any bind, so rows with no recorded
            // count can be reset to the layout's starting text.
            viewHolder.defaultQuantity = viewHolder.quantity.getText().toString();

            System.out.println(value1.size());


            final ViewHolder finalViewHolder = viewHolder;
            // Listeners are attached once per inflated view and write under
            // finalViewHolder.position, which is rewritten on each bind, so a recycled view
            // records counts for the row it shows now.
            viewHolder.decrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(position);

                    String no = finalViewHolder.quantity.getText().toString();
                    // parseInt throws NumberFormatException if the quantity text is not a whole
                    // number, so the layout's starting text must be numeric.
                    desertNumber = Integer.parseInt(no);
                    desertNumber-=1;
                    // Clamps at zero: 0 becomes -1 and is reset to 0; increments have no upper
                    // limit.
                    if(desertNumber < 0) {
                        desertNumber = 0;
                    }
                    finalViewHolder.quantity.setText(String.valueOf(desertNumber));
                    value1.put(finalViewHolder.position,desertNumber);

                }

            });

            viewHolder.increment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(position);

                    String no = finalViewHolder.quantity.getText().toString();
                    desertNumber = Integer.parseInt(no);
                    desertNumber += 1;
                    finalViewHolder.quantity.setText(String.valueOf(desertNumber));
                    value1.put(finalViewHolder.position,desertNumber);

                }

            });




            convertView.setTag(viewHolder);

        }else{
            viewHolder =(ViewHolder) convertView.getTag();
        }

        viewHolder.position = position;
        viewHolder.name.setText(mobileArray[position]);
        Integer recorded = value1.get(position);
        // Without this reset a recycled view would still show the count of the row it showed
        // before.
        viewHolder.quantity.setText(recorded != null ? String.valueOf(recorded) : viewHolder.defaultQuantity);

        if (position == selectedPosition) {
            viewHolder.radioButton.setChecked(true);
            previous =true;
        } else {
            viewHolder.radioButton.setChecked(false);
            previous=false;
        }


        return convertView;

    }
    public void setSelectedIndex(int position) {
        // Does not call notifyDataSetChanged, so the caller must refresh the list for the radio
        // buttons to move.
        selectedPosition = position;


    }

    private void itemCheckChanged(View view) {
        this.selectedPosition = (Integer) view.getTag();
        System.out.println(selectedPosition);


        notifyDataSetChanged();
    }

    static class ViewHolder{

        TextView name;
        ImageButton increment;
        ImageButton decrement;
        TextView quantity;
        RadioButton radioButton;
        int position;
        String defaultQuantity;

    }

    /**
     * Returns -1 both when nothing is recorded for the selected row and when the last bound row
     * was the selected one; with selectedPosition 2, value1 {2=3} and row 5 bound last, it returns
     * 3.
     */
    public int getData(){

        if(previous)
        {
            return -1;
        }
        else
        {
            // Linear scan over the map; the key comparison unboxes, so it compares numbers, not
            // references.
            for (Map.Entry<Integer,Integer> entry: value1.entrySet()) {
                System.out.println("Key = " + entry.getKey() +
                        ", Value = " + entry.getValue());
                if(entry.getKey()==selectedPosition)
                {
                    return entry.getValue();
                }
            }
        }

       return -1;
    }

}
