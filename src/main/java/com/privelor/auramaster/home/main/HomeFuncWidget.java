package com.privelor.auramaster.home.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privelor.auramaster.home.R;
import com.privelor.auramaster.home.list.HomeListActivity;
import com.privelor.auramaster.home.list.HomeListPageType;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

/**
 * The home block of the Tuya main screen: the current home's name, which opens the home list to
 * switch homes, and a row that opens the list of the account's homes.
 */
public class HomeFuncWidget {
    private TextView tvCurrentHomeName;

    /**
     * The view is inflated without a parent, so the caller must attach the returned view itself.
     */
    public final View render(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_view_func, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        tvCurrentHomeName = rootView.findViewById(R.id.tvCurrentHomeName);
        tvCurrentHomeName.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), HomeListActivity.class);
            intent.putExtra("type", HomeListPageType.SWITCH);
            v.getContext().startActivity(intent);
        });
        rootView.findViewById(R.id.tvHomeList).setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), HomeListActivity.class);
            intent.putExtra("type", HomeListPageType.LIST);
            v.getContext().startActivity(intent);
        });
    }

    /**
     * Shows the current home's name, read from the home itself. With no current home (id 0) it
     * shows the tip to choose one.
     */
    public void refresh() {
        if (tvCurrentHomeName == null) return;
        Context context = tvCurrentHomeName.getContext();
        long homeId = HomeModel.getCurrentHome(context);
        if (homeId == 0) {
            tvCurrentHomeName.setText(R.string.home_current_home_tips);
            return;
        }
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                tvCurrentHomeName.setText(homeBean.getName());
                HomeModel.INSTANCE.setCurrentTuyaHome(context, homeBean.getName());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                tvCurrentHomeName.setText(R.string.home_current_home_tips);
            }
        });
    }
}
