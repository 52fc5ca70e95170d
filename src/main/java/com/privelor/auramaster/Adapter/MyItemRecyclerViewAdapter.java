/*
 * Shows a list of Endpoints rows, each with a 1-based number, name, floor and room, and narrows it
 * by a case-insensitive name search. Two lists are kept: mDataFiltered holds the list given to the
 * constructor and is the source every search scans, while mValues is what the RecyclerView shows
 * and is replaced by each search result. Taps and long presses on a row go to the
 * ClickEventListener with the row position and holder, and a tap also passes the row's Endpoints
 * and its functions as strings. The isSelectAll flag, set through selectAll, picks each row's
 * background colour when rows are created and bound.
 */
package com.privelor.auramaster.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Interface.ClickEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.ViewModels.DeleteEndpointsViewModel;
import com.privelor.auramaster.fragment.ManageDeviceItemFragment;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.ui.Activity.EditDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Endpoints} list and filter it by name.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<com.privelor.auramaster.Adapter.MyItemRecyclerViewAdapter.ViewHolder> implements Filterable {

    private final ManageDeviceItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Rows currently shown. It starts as the constructor list and is swapped for the result list
     * in publishResults, so every position used in this class indexes this list, not the full one.
     */
    private List<Endpoints> mValues;
    private ClickEventListener clickEventListener;
    /**
     * Full list given to the constructor; every search starts from it, so clearing the query
     * brings all rows back.
     */
    private List<Endpoints> mDataFiltered;
    private final Context context;
    DeleteEndpointsViewModel endpointsViewModel;
    boolean multiSelection = false;
    /**
     * Endpoints picked in ClickItem: added when a row is highlighted, removed when it is cleared.
     * The five-argument constructor replaces it with the caller's list, so both sides see the same
     * selections.
     */
    ArrayList<Endpoints> selectList = new ArrayList<>();
    /**
     * isEnable is only set by the five-argument constructor; isSelectAll changes through
     * selectAll.
     */
    boolean isEnable, isSelectAll = false;


    public MyItemRecyclerViewAdapter(List<Endpoints> mValues, Context context) {
        this.mValues = mValues;
        this.mListener = null;
        this.context = context;
        mDataFiltered = mValues;

    }

    /**
     * Only this constructor sets clickEventListener, which the row click and long-click handlers
     * below call.
     */
    public MyItemRecyclerViewAdapter(List<Endpoints> mValues, Context context, ClickEventListener clickEventListener, ArrayList<Endpoints> selectList, boolean isEnable) {
        this.mValues = mValues;
        this.mListener = null;
        this.context = context;
        mDataFiltered = mValues;
        this.clickEventListener = clickEventListener;
        this.selectList = selectList;
        this.isEnable = isEnable;

    }


    public MyItemRecyclerViewAdapter(List<Endpoints> mValues, ManageDeviceItemFragment.OnListFragmentInteractionListener listener, Context context) {
        this.mValues = mValues;
        this.mListener = listener;
        this.context = context;
        mDataFiltered = mValues;

    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_device_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        // The position is read when the click happens rather than captured here, because a holder
        // is rebound to other rows as it is recycled. The functions JSON array is converted to a
        // String array, which is null when the row has no functions.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEventListener.onClickListner(viewHolder.getBindingAdapterPosition(), viewHolder, mValues.get(viewHolder.getBindingAdapterPosition()), getStringArray(mValues.get(viewHolder.getBindingAdapterPosition()).getFunctions()));
            }
        });
        viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The fragment starts its selection mode with this row; returning true consumes
                // the long press, so no click follows it.
                clickEventListener.onLongClick(viewHolder.getBindingAdapterPosition(), viewHolder);
                return true;
            }


        });
        // Both branches hide the checkbox and differ only in background, blue_aura under
        // select-all and card_new_bg otherwise; onBindViewHolder sets the colour again for each
        // row.
        if (isSelectAll) {
            viewHolder.mcheckBox.setVisibility(View.GONE);
            viewHolder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.blue_aura));
        } else {
            viewHolder.mcheckBox.setVisibility(View.GONE);
            viewHolder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.card_new_bg));
        }

        return viewHolder;
    }

    /**
     * Opens EditDeviceActivity with the row's Endpoints under the key "endpoints" and, when it has
     * functions, a string list under "functions". With a null or empty mValues the activity still
     * starts, just without extras.
     */
    public void startEditActivity(ViewHolder viewHolder) {
        Intent intent = new Intent(context, EditDeviceActivity.class);
        if (mValues != null && mValues.size() > 0) {
            intent.putExtra("endpoints", mValues.get(viewHolder.getBindingAdapterPosition()));
            if (mValues.get(viewHolder.getBindingAdapterPosition()).getFunctions() != null) {
                String[] functions = getStringArray(mValues.get(viewHolder.getBindingAdapterPosition()).getFunctions());
                intent.putStringArrayListExtra("functions", new ArrayList<>(Arrays.asList(functions)));
                Log.i("TAG", "onListFragmentInteraction: " + mValues.get(viewHolder.getBindingAdapterPosition()).getFunctions());
            }
        }
        context.startActivity(intent);
    }

    /**
     * Toggles one row's selection: when the checkbox is hidden the row is highlighted and its
     * Endpoints added to selectList, otherwise the highlight is cleared and List.remove drops the
     * first equal element.
     */
    private void ClickItem(ViewHolder viewHolder) {
        Endpoints endpoints = mValues.get(viewHolder.getBindingAdapterPosition());
        if (viewHolder.mcheckBox.getVisibility() == View.GONE) {
            viewHolder.mcheckBox.setVisibility(View.GONE);

            viewHolder.linearLayout.setBackgroundColor(context.getColor(R.color.blue_aura));
            selectList.add(endpoints);
        } else {
            viewHolder.mcheckBox.setVisibility(View.GONE);
            viewHolder.linearLayout.setBackgroundColor(context.getColor(R.color.card_new_bg));

            selectList.remove(endpoints);

        }
    }

    /**
     * Converts each element to its string form with optString, e.g. [1,"fan"] gives {"1","fan"}. A
     * null array gives null rather than an empty array, so callers must check for null before
     * using the result.
     */
    public static String[] getStringArray(JSONArray array) {
        String[] stringArray = null;
        if (array != null) {
            int len = array.length();
            stringArray = new String[len];
            for (int i = 0; i < len; ++i) {
                stringArray[i] = array.optString(i);
            }
        }
        return stringArray;
    }

    /**
     * Only sets the flag; rows already on screen keep their colour until they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void selectAll(boolean isChecked) {
        isSelectAll = isChecked;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Numbering comes from the position in the current, possibly filtered, list: position 0
        // shows "1", and numbers are reassigned after each search.
        holder.mItem = mValues.get(position);
        holder.number_count.setText(String.valueOf(position + 1));
        holder.mContentView.setText(mValues.get(position).getName());
        holder.mFloor.setText(context.getResources().getString(R.string.floor_name, mValues.get(position).getFloor()));
        holder.mRoom.setText(context.getResources().getString(R.string.room_name, mValues.get(position).getRoomname()));
        // Both branches set the checkbox and the background because holders are reused; without
        // the else branch a recycled row would keep the highlight of the row it showed before.
        if (isSelectAll) {
            holder.mcheckBox.setChecked(true);
            holder.linearLayout.setBackgroundColor(context.getColor(R.color.blue_aura));
        } else {
            holder.mcheckBox.setChecked(false);
            holder.linearLayout.setBackgroundColor(context.getColor(R.color.card_new_bg));
        }

    }


    @Override
    public int getItemCount() {
        // Counts the shown list, so after a search it is the number of matches.
        return mValues.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                String searchString = charSequence.toString();
                if (searchString != null && searchString.length() > 0) {
                    List<Endpoints> filteredList = new ArrayList<>();
                    for (Endpoints endpoints : mDataFiltered) {
                        if (endpoints.getName().toLowerCase().contains(searchString.toLowerCase())) {
                            Log.i("TAG", "onQueryTextChange recycler: " + searchString.toLowerCase() + "row" + endpoints.getName());
                            filteredList.add(endpoints);
                        }
                    }
                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                } else {
                    filterResults.count = mDataFiltered.size();
                    filterResults.values = mDataFiltered;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing mValues and not mDataFiltered keeps the full list for the next search;
                // notifyDataSetChanged then rebinds every row.
                mValues = (List<Endpoints>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks the row views up once, at creation, so binding does not repeat findViewById; mItem
     * holds the Endpoints last bound to the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mContentView;
        Endpoints mItem;
        final TextView number_count;
        public CheckBox mcheckBox;
        public LinearLayout linearLayout;
        final TextView mRoom;
        final TextView mFloor;

        final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mRoom = (TextView) view.findViewById(R.id.room);
            number_count = (TextView) view.findViewById(R.id.recycler_item_number);
            mContentView = (TextView) view.findViewById(R.id.content);
            mFloor = (TextView) view.findViewById(R.id.floor);
            mcheckBox = (CheckBox) view.findViewById(R.id.check_box);
            linearLayout = (LinearLayout) view.findViewById(R.id.linear_parent);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
