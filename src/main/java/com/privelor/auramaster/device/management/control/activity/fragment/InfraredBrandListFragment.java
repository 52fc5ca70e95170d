/*
 * Lists the infrared brands the server supports for one appliance category on one device, lets the
 * user narrow the list by typing, and opens InfraredTestFragment for the brand that is tapped. The
 * first argument is JSON of an InfraredCategoriesModel holding the category, and the second is the
 * device id. onCreateView binds the views, wires the search listeners and then calls apiCall,
 * which posts "IRGetSupportedBrandlist" through ApiManager. The reply reaches isSuccess or
 * isError, which append brands to the list shared with BrandListAdapter and hide the progress HUD.
 * Filtering builds a separate list for the adapter and leaves the full list untouched, so any
 * query can be widened again.
 */
package com.privelor.auramaster.device.management.control.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.infrared.Adapter.BrandListAdapter;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.callbacks.FragmentClickListner;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the ApiManager response callback, the adapter's item-click listener and the click
 * listener for the clear-search icon.
 */
public class InfraredBrandListFragment extends Fragment implements ApiResponseInterface, FragmentClickListner<InfraredCategoriesModel>,
        View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = InfraredBrandListFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;
    private ApiManager mApiManager;
    private KProgressHUD kProgressHUD;
    /**
     * The full brand list: it is passed to BrandListAdapter at construction, appended to by
     * isSuccess and scanned by filter.
     */
    private List<InfraredCategoriesModel>infraredCategoriesModel = new ArrayList<>();
    private BrandListAdapter brandListAdapter;
    private EditText search_text;
    private ImageView clear_search;

    public InfraredBrandListFragment() {

    }
    /**
     * param1 is the category as InfraredCategoriesModel JSON and param2 is the device id; both
     * must be non-empty for apiCall to send a request.
     */
    public static InfraredBrandListFragment newInstance(String param1, String param2) {
        InfraredBrandListFragment fragment = new InfraredBrandListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This leaves param2 unset, so apiCall sends no brand request and hides its progress at once.
     */
    public static InfraredBrandListFragment newInstance(String param1) {
        InfraredBrandListFragment fragment = new InfraredBrandListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infrared_brand_list, container, false);
        Toolbar toolbar = view.findViewById(R.id.no_home_bar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null)
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        buildRecyclerView(view);
        apiCall();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.icon_menu, menu);
        // The shared icon menu includes a delete action that has no use here, so it is hidden; the
        // null check covers a menu that lacks it.
        MenuItem item = menu.findItem(R.id.action_delete);
        if (item != null)
            item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            Log.i(TAG, "onOptionsItemSelected: tapped");
            // Close removes only this fragment; the hosting activity stays open.
            requireActivity().getSupportFragmentManager().beginTransaction().remove(InfraredBrandListFragment.this).commit();
            return true;
        }
        return false;
    }

    /**
     * Must run after buildRecyclerView has found clear_search and search_text, which is why it is
     * called at the end of that method.
     */
    public void attchListener() {
        clear_search.setOnClickListener(this);
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() <= 0 &&
                        clear_search.getVisibility() != View.INVISIBLE) {
                    clear_search.setVisibility(View.INVISIBLE);
                } else {
                    // Whenever text is present, the clear icon is shown.
                    clear_search.setVisibility(View.VISIBLE);
                }
                // Each edit refilters the full list from scratch; an empty query matches every
                // brand, because any string contains "".
                filter(s.toString());
            }
        });
    }

    public void showProgress() {
        kProgressHUD = KProgressHUD.create(requireContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please Wait").setDetailsLabel("Loading").setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).show();

    }

    public void hideProgress() {
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
            kProgressHUD = null;
        }
    }

    /**
     * Besides the list, this finds the search views, and it attaches their listeners last so both
     * references are already set.
     */
    private void buildRecyclerView(View view){
        search_text = view.findViewById(R.id.search_edit_text);
        clear_search = view.findViewById(R.id.clear_search_query);
        RecyclerView brandView = view.findViewById(R.id.brand_list_recy);
        brandListAdapter = new BrandListAdapter(requireContext(), infraredCategoriesModel,this);
        // The span count passed here is replaced just below: large or bigger screens get two
        // columns, all others one.
        GridLayoutManager manager = new GridLayoutManager(requireContext(),2);
        if (isTablet(requireContext())) {
            manager.setSpanCount(2);
        } else {
            manager.setSpanCount(1);
        }
        manager.setOrientation(RecyclerView.VERTICAL);
        brandView.setLayoutManager(manager);
        brandView.setItemAnimator(new DefaultItemAnimator());
        brandView.setAdapter(brandListAdapter);
        attchListener();
    }

    /**
     * Matching ignores case and accepts any substring; for example, the query "AL" becomes "al"
     * and matches a brand named "Alpha" through "alpha".
     */
    private void filter(String text){
        ArrayList<InfraredCategoriesModel> filterList = new ArrayList<>();
        for (InfraredCategoriesModel item : infraredCategoriesModel){
            if (item.getBrand_name().toLowerCase().contains(text.toLowerCase())){
                filterList.add(item);
            }
        }
        brandListAdapter.filterList(filterList);
    }

    /**
     * Masks the size bits out of screenLayout, so both large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void apiCall(){
        // The HUD is shown before the arguments are checked, so both branches below must end up
        // hiding it.
        showProgress();
        if (!TextUtils.isEmpty(mParam1) && !TextUtils.isEmpty(mParam2) ) {
            // The category id is read from the category JSON, giving a body of {"device_id":
            // mParam2, "categories_id": category id}.
            InfraredCategoriesModel categoriesModel = new Gson().fromJson(mParam1, InfraredCategoriesModel.class);
            mApiManager = new ApiManager(requireContext(), this);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device_id",mParam2);
            jsonObject.addProperty("categories_id",categoriesModel.getCategory_id());
            IRPostModel irPostModel = new IRPostModel("IRGetSupportedBrandlist",jsonObject);
            // The reply arrives later through isSuccess or isError, and both hide the HUD.
            mApiManager.getBrand(irPostModel);
        } else {
            // No answer will come to hide the progress.
            hideProgress();
        }
    }

    @Override
    public void isError(String error) {
        hideProgress();
        Log.i(TAG, "isError: "+error);

    }

    @Override
    public void isSuccess(Object Response, int code) {
        Log.i(TAG, "isSuccess: "+Response.getClass());
        // Only a non-empty list whose first element is an InfraredCategoriesModel is taken; the
        // unchecked cast assumes every other element has that type too.
        if (Response instanceof List<?>) {
            List<?> resp = (List<?>) Response;
            if (resp.size() > 0) {
                if (resp.get(0) instanceof InfraredCategoriesModel) {
                    Log.i(TAG, "isSuccess: " + ((ArrayList<?>) Response).size());
                    // Results are appended, so brands already in the list stay there and a second
                    // reply would add its items after them.
                    infraredCategoriesModel.addAll((List<InfraredCategoriesModel>) Response);
                    brandListAdapter.notifyDataSetChanged();
                }
            }
        }
        // The HUD is hidden whatever the reply contained, including an empty or unexpected one.
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clear_search_query) {
            Log.i(TAG, "onClick: clear text clicked");
            // Clearing the text fires afterTextChanged, which refilters with an empty query and
            // brings back the full list.
            search_text.getText().clear();
            search_text.clearFocus();
            // The clicked icon's window token identifies the window whose soft keyboard is hidden.
            hideInputBoard(view);
        }
    }

    public void hideInputBoard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClicked(InfraredCategoriesModel object) {
        Log.i(TAG, "onItemClicked: "+object.getBrand_name());
        Gson gson = new Gson();
        InfraredCategoriesModel model = gson.fromJson(mParam1,InfraredCategoriesModel.class);
        model.setBrand_name(object.getBrand_name());
        model.setBrand_id(object.getBrand_id());

        InfraredTestFragment testFragment = InfraredTestFragment.newInstance(gson.toJson(model),mParam2);
        // Replacing android.R.id.content swaps out whatever fills the activity's root content
        // area, this fragment included.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content,testFragment).commit();
    }
}
