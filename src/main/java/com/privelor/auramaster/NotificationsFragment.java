package com.privelor.auramaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.MyRecyclerAdapter;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.GlobalVariables;
import com.privelor.auramaster.newModel.NotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity's Notification tab: lists the notification table that MqttLocalService fills,
 * newest first, and reloads it on every NEW_NOTIFI broadcast. "Clear all" empties the table.
 */
public class NotificationsFragment extends Fragment {
    private final List<NotificationModel> notifications = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    private TextView empty;

    private final BroadcastReceiver newNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        empty = view.findViewById(R.id.no_notifications);
        RecyclerView recyclerView = view.findViewById(R.id.notifications_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MyRecyclerAdapter(view, requireContext(), notifications);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.clear_notifications).setOnClickListener(v -> {
            AuraApplication.getNewDatabaseHelper().deleteAllData();
            load();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(requireContext(), newNotification,
                new IntentFilter(GlobalVariables.NEW_NOTIFI), ContextCompat.RECEIVER_NOT_EXPORTED);
        load();
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(newNotification);
        super.onStop();
    }

    private void load() {
        notifications.clear();
        DatabaseHandler db = AuraApplication.getNewDatabaseHelper();
        try (Cursor cursor = db.readAllData()) {
            while (cursor.moveToNext()) {
                notifications.add(0, new NotificationModel(
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("message")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("floor")),
                        cursor.getString(cursor.getColumnIndexOrThrow("room_name"))));
            }
        }
        adapter.notifyDataSetChanged();
        empty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
