/*
 * Collects the parts of a home-automation scene and saves it through the home SDK's scene service.
 * The screen starts with conditions passed in the launching intent and with a scene type that sets
 * which of its two build paths the save button takes. Actions come back from the device picker
 * through an activity-result launcher; more conditions arrive later through onNewIntent. Both
 * lists feed their RecyclerView adapters, and a left swipe on a row removes it. On save, the lists
 * are turned into SDK condition and action objects, wrapped in a NormalScene and sent; on success
 * the app returns to the home screen.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.AddSceneActionAdapter;
import com.privelor.auramaster.device.config.Adapter.AddSceneConditionAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.SceneSummaryViewModel;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.utils.MessageDialog;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.SceneCondition;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the editable scene lists in memory for the life of the screen; nothing here stores them
 * elsewhere before the SDK save.
 */
public class SceneSummaryActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = SceneSummaryActivity.class.getSimpleName();
    ImageView add_condition, add_action;
    TextView tv_conditionTap, tv_action, tv_scene_name;
    RecyclerView recyclerViewThen, recyclerViewIf;
    LinearLayout condition_layout, action_layout;
    Button save;
    /**
     * Registered in onCreate; both the add-action icon and the action prompt text launch the
     * device picker through it.
     */
    private ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Action and condition rows shown on screen. They are passed to the adapters, so each change
     * below is followed by a notify call on the matching adapter.
     */
    private final ArrayList<SceneActionModel> sceneActionModels = new ArrayList<>();
    private final ArrayList<SceneConditionModel> sceneConditionModels = new ArrayList<>();

    /**
     * SDK objects built from the row models only when saving; they are cleared at the start of
     * each save.
     */
    List<SceneAction> sceneActions = new ArrayList<>();
    List<SceneCondition> sceneConditions = new ArrayList<>();
    SceneSummaryViewModel viewModel;
    AddSceneActionAdapter actionAdapter;
    AddSceneConditionAdapter conditionAdapter;
    String sceneType;
    private long homeId;
    String scene_name, sceneAddn;
    /**
     * Reused by the tap-to-run path on every save, while the device-status path builds a fresh
     * scene object each time.
     */
    NormalScene normalScene;
    private List<SceneTask> task = new ArrayList<>();


    /**
     * Merges the key-to-action maps returned by each device pick; putAll replaces an entry whose
     * key comes back again, so a device re-picked under the same key keeps only its latest action.
     */
    ArrayMap<String, SceneActionModel> map = new ArrayMap<>();

    ProgressDialog progressDialog;
    MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_scene);
        // init must run before the conditions below are read, because it creates conditionAdapter,
        // which is notified right after they are added.
        init();
        Bundle bundle = getIntent().getExtras();
        Gson gson = new Gson();
        if (bundle != null) {

            // The launching intent may carry a JSON list of conditions; a missing extra leaves as
            // null, and the list then stays empty.
            ArrayList<SceneConditionModel> as = gson.fromJson(bundle.getString("scene_condition"), new TypeToken<ArrayList<SceneConditionModel>>() {
            }.getType());
            if (as != null) {
                for (SceneConditionModel sceneConditionModel : as) {
                    Log.i(TAG, "onActivityResult: " + sceneConditionModel.getEntityName());

                }
                sceneConditionModels.addAll(as);
                conditionAdapter.notifyDataSetChanged();
            }
        }
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        viewModel = new ViewModelProvider(this).get(SceneSummaryViewModel.class);
        // androidx requires this registration before the activity is started, which is why it sits
        // in onCreate and not in the click handler.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                Gson gson = new Gson();
                                String rawData = intent.getStringExtra("arrayMap");

                                Type sceneActionData = new TypeToken<ArrayMap<String, SceneActionModel>>() {
                                }.getType();
                                // map starts non-null, so each return merges into it; if it were
                                // ever null, the parsed map would take its place.
                                if (map != null) {
                                    map.putAll(gson.fromJson(rawData, sceneActionData));
                                } else map = gson.fromJson(rawData, sceneActionData);
                                if (map != null) {
                                    for (int i = 0; i < map.size(); i++) {
                                        Log.i(TAG, "onActivityResult: key i " + map.keyAt(i));
                                        Log.i(TAG, "onActivityResult: at pos " + map.get(map.keyAt(i)));
                                    }
                                }
                                // The "Data" extra is a JSON list of picked actions; these are
                                // appended, so repeated picks accumulate rather than replace
                                // earlier ones.
                                String data = intent.getStringExtra("Data");
                                Type type = new TypeToken<ArrayList<SceneActionModel>>() {

                                }.getType();
                                ArrayList<SceneActionModel> as = gson.fromJson(data, type);
                                if (as != null) {
                                    for (SceneActionModel sceneActionModel : as) {
                                        Log.i(TAG, "onActivityResult: " + sceneActionModel.getFun_value());
                                    }
                                    // The action list may start hidden; it is shown as soon as the
                                    // first batch of actions comes back.
                                    if (recyclerViewThen.getVisibility() == View.GONE) {
                                        recyclerViewThen.setVisibility(View.VISIBLE);
                                    }
                                    sceneActionModels.addAll(as);

                                    // The empty-state prompt is hidden once at least one action
                                    // exists, for example after the first pick of two actions the
                                    // size is 2 and the prompt goes.
                                    if (sceneActionModels.size() > 0 && tv_action.getVisibility() == View.VISIBLE) {
                                        tv_action.setVisibility(View.GONE);
                                    }
                                    actionAdapter.notifyDataSetChanged();
                                }


                            }
                        }
                    }
                });
    }

    public void init() {

        // The scene type, name and addition type come from the launching intent and are read once;
        // onClick relies on sceneType and scene_name.
        sceneType = getIntent().getStringExtra("scene_type");
        scene_name = getIntent().getStringExtra("scene_name");
        sceneAddn = getIntent().getStringExtra("additionType");
        progressDialog = new ProgressDialog();
        messageDialog = new MessageDialog(this);
        // The home id is read once here and stored, so saveScene uses the home that was current
        // when this screen was created.
        homeId = HomeModel.getCurrentHome(this);


        tv_scene_name = findViewById(R.id.scene_name);
        if (scene_name != null) {
            tv_scene_name.setText(scene_name);
        }
        // Created empty here and filled only when a tap-to-run scene is saved.
        normalScene = new NormalScene();

        condition_layout = findViewById(R.id.layout_if);
        add_condition = findViewById(R.id.add_condition);
        tv_conditionTap = findViewById(R.id.conditionTapRun);
        // A tap-to-run scene gets no user conditions: the add-condition icon is hidden and an
        // explanatory text shown. Any other type hides that text; a null type leaves the layout as
        // inflated.
        if (sceneType != null) {
            if (sceneType.equalsIgnoreCase("TAP_TO_RUN")) {
                tv_conditionTap.setVisibility(View.VISIBLE);
                add_condition.setVisibility(View.GONE);

            } else {
                tv_conditionTap.setVisibility(View.GONE);
            }
        }
        add_action = findViewById(R.id.add_action);
        tv_action = findViewById(R.id.action);

        recyclerViewIf = findViewById(R.id.rvIf);
        // Both lists use a vertical linear layout with dividers and a swipe helper; only the
        // callback differs, choosing which list a swipe deletes from.
        conditionAdapter = new AddSceneConditionAdapter(getApplicationContext(), sceneConditionModels);
        recyclerViewIf.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration devicesDividerIf = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewIf.addItemDecoration(devicesDividerIf);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallbackIf);
        itemTouchHelper.attachToRecyclerView(recyclerViewIf);
        recyclerViewIf.setAdapter(conditionAdapter);


        action_layout = findViewById(R.id.layout_then);
        recyclerViewThen = findViewById(R.id.rvThen);
        actionAdapter = new AddSceneActionAdapter(getApplicationContext(), sceneActionModels);
        recyclerViewThen.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration devicesDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerViewThen.addItemDecoration(devicesDivider);
        ItemTouchHelper itemTouchHelper1 = new ItemTouchHelper(simpleCallback);
        itemTouchHelper1.attachToRecyclerView(recyclerViewThen);

        recyclerViewThen.setAdapter(actionAdapter);


        // One click handler serves all four views; onClick tells them apart by view id.
        add_action.setOnClickListener(this);
        tv_action.setOnClickListener(this);
        add_condition.setOnClickListener(this);
        save = findViewById(R.id.btn_save);
        save.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            // Each save builds the scene's conditions and actions afresh, so saving again after a
            // failed save sends each of them once.
            sceneConditions.clear();
            sceneActions.clear();

            // Only two scene types are built; any other type makes the save button do nothing.
            if (sceneType.equalsIgnoreCase("TAP_TO_RUN")) {
                Bundle bundle = getIntent().getExtras();
                SceneCondition sceneCondition = new SceneCondition();
                // A tap-to-run scene carries a single condition with entity type 99 instead of one
                // per row, since the user cannot add conditions on this path.
                sceneCondition.setEntityType(99);
                if (bundle != null) {
                    sceneCondition.setDefaultIconUrl(bundle.getString("https://images.tuyacn.com/smart/rule/cover/bedroom.png"));
                }
                sceneConditions.add(sceneCondition);
                //creating Action
                for (SceneActionModel sceneActionModel : sceneActionModels) {
                    SceneAction sceneAction = new SceneAction();
                    sceneAction.setEntityId(sceneActionModel.getDev_id());
                    Log.i(TAG, "onClick: " + sceneActionModel.getDev_id());
                    sceneAction.setDevIcon(sceneActionModel.getIcon_url());
                    sceneAction.setEntityName(sceneActionModel.getDev_name());
                    sceneAction.setActionExecutor("dpIssue");
                    sceneAction.setI18nTime(System.currentTimeMillis());
                    // Online state is a case-insensitive match, so "online" and "ONLINE" give true
                    // and "Offline" gives false.
                    sceneAction.setDevOnline(sceneActionModel.getDev_Status().equalsIgnoreCase("Online"));
                    sceneAction.setExecutorProperty(sceneActionModel.getHashMap());
                    sceneActions.add(sceneAction);
                }
                // The scene id is the name with every whitespace character removed, for example
                // "Movie Night" becomes "MovieNight", so two names differing only in spaces get
                // the same id.
                String tapRun = scene_name.replaceAll("\\s", "");
                normalScene.setId(tapRun);
                if (bundle != null) {
                    String s1 = bundle.getString("https://images.tuyacn.com/smart/rule/cover/bedroom.png");
                    normalScene.setCoverIcon(s1);
                }

                normalScene.setName(scene_name);
                normalScene.setConditions(sceneConditions);
                normalScene.setDisplayColor("#000");
                normalScene.setActions(sceneActions);
                for (int i = 0; i < sceneActions.size(); i++) {
                    Log.i(TAG, "onClick: executor" + sceneActions.get(i).getEntityName());
                }
                // Tap-to-run scenes are saved disabled with a black display color; the
                // device-status path below saves enabled with white.
                normalScene.setEnabled(false);
                normalScene.setStickyOnTop(true);
                normalScene.setArrowIconUrl("https://www.flaticon.com/free-icon/share_2958864?term=arrow&page=1&position=88&page=1&position=88&related_id=2958864&origin=style");
                normalScene.setNewLocalScene(true);
                normalScene.setFullData(false);
                normalScene.setOutOfWork(0);
                saveScene(normalScene);


            }//if scene is tap to run
            //if scene is device status changed
            else if (sceneType.equalsIgnoreCase("DEVICE_STATUS")) {
                // Device-status scenes turn each condition row into one SDK condition of entity
                // type 1, copying its expression, entity ids and icons.
                Log.i(TAG, "onClick: device ");
                Bundle bundle = getIntent().getExtras();
                NormalScene normalScene1 = new NormalScene();


                //adding condition
                for (SceneConditionModel sceneConditionModel : sceneConditionModels) {
                    SceneCondition sceneCondition = new SceneCondition();
                    sceneCondition.setDefaultIconUrl(sceneConditionModel.getDefaultIconUrl());
                    sceneCondition.setEntitySubIds(sceneConditionModel.getEntitySubId());
                    sceneCondition.setEntityType(1);
                    sceneCondition.setExpr(sceneConditionModel.getExpression());
                    sceneCondition.setEntityId(sceneConditionModel.getEntityId());
                    Log.i(TAG, "onClick: entity " + sceneConditionModel.getEntityId());
                    sceneCondition.setIconUrl(sceneConditionModel.getIconUrl());
                    sceneConditions.add(sceneCondition);
                }
                //creating Action
                for (SceneActionModel sceneActionModel : sceneActionModels) {
                    SceneAction sceneAction = new SceneAction();
                    sceneAction.setEntityId(sceneActionModel.getDev_id());
                    Log.i(TAG, "onClick: " + sceneActionModel.getDev_id());
                    sceneAction.setDevIcon(sceneActionModel.getIcon_url());
                    sceneAction.setEntityName(sceneActionModel.getDev_name());
                    sceneAction.setActionExecutor("dpIssue");
                    sceneAction.setI18nTime(System.currentTimeMillis());
                    sceneAction.setDevOnline(sceneActionModel.getDev_Status().equalsIgnoreCase("Online"));
                    sceneAction.setExecutorProperty(sceneActionModel.getHashMap());
                    sceneActions.add(sceneAction);
                }
                // The same whitespace-stripping rule gives the id here, so tap-to-run and
                // device-status scenes with the same name get the same id.
                String tapRun = scene_name.replaceAll("\\s", "");
                if (bundle != null) {
                    String s1 = bundle.getString("https://images.tuyacn.com/smart/rule/cover/bedroom.png");
                    normalScene1.setCoverIcon(s1);
                }
                normalScene1.setName(scene_name);
                normalScene1.setId(tapRun);
                normalScene1.setConditions(sceneConditions);
                normalScene1.setDisplayColor("#FFFFFF");
                normalScene1.setActions(sceneActions);
                for (int i = 0; i < sceneActions.size(); i++) {
                    Log.i(TAG, "onClick: executor" + sceneActions.get(i).getEntityName());
                }
                normalScene1.setEnabled(true);
                normalScene1.setStickyOnTop(true);
                normalScene1.setArrowIconUrl("https://www.flaticon.com/free-icon/share_2958864?term=arrow&page=1&position=88&page=1&position=88&related_id=2958864&origin=style");
                normalScene1.setNewLocalScene(true);
                normalScene1.setFullData(false);
                normalScene1.setOutOfWork(0);
                saveScene(normalScene1);


            }

        }
        // These checks are independent ifs, but each view has its own id, so a click runs one
        // branch at most.
        if (view.getId() == R.id.add_action) {
            Intent intent = new Intent(this, AllDevicesActivity.class);
            someActivityResultLauncher.launch(intent);
        }
        // Tapping the empty-state action text behaves like the add icon: it opens the device
        // picker and the result is handled by the same callback.
        if (view.getId() == R.id.action) {
            showActionDialog();
            Intent intent = new Intent(this, AllDevicesActivity.class);
            someActivityResultLauncher.launch(intent);
        }
        // The bottom sheet offers condition types; a picked condition returns later through
        // onNewIntent instead of a result callback.
        if (view.getId() == R.id.add_condition) {
            showAddConditionDialog();
        }


    }

    /**
     * The condition types; its device-status row picks one more condition, which comes back through
     * onNewIntent.
     */
    private void showAddConditionDialog() {
        new AddConditionBottomSheet().show(getSupportFragmentManager(), "AddConditionBottomSheet");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SelectConditionActivity brings this screen back to the top (CLEAR_TOP) with the picked
        // condition, which is added to those already shown.
        ArrayList<SceneConditionModel> as = new Gson().fromJson(intent.getStringExtra("scene_condition"), new TypeToken<ArrayList<SceneConditionModel>>() {
        }.getType());
        if (as != null) {
            sceneConditionModels.addAll(as);
            conditionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a progress dialog, then saves asynchronously for the stored home id; both callbacks
     * hide the dialog, so it never stays up after the SDK answers.
     */
    private void saveScene(NormalScene scene) {
        Log.i(TAG, "saveScene: home id" + homeId);
        progressDialog.showProgress(this, "Saving scene in progress..");
        TuyaHomeSdk.getSceneServiceInstance().baseService().saveScene(homeId, scene, new IResultCallback<NormalScene>() {
            @Override
            public void onSuccess(NormalScene scene) {
                Log.i(TAG, "onSuccess: " + scene.getId());
                progressDialog.hideProgress();
                messageDialog.showMessage(SceneSummaryActivity.this, scene.getName(), "Added scene successfully!");
                Intent intent = new Intent(SceneSummaryActivity.this, TuyaHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The message is drawn and stays in view for a second before the home screen
                // returns; the main thread is not held meanwhile.
                new Handler(Looper.getMainLooper()).postDelayed(() -> startActivity(intent), 1000);

            }

            // On failure only the code and message are logged; the lists remain on screen, so the
            // user can press save again and the clearing at the start of onClick keeps the scene
            // from doubling.
            @Override
            public void onError(String code, String error) {
                progressDialog.hideProgress();
                Log.i(TAG, "onError: " + code + " , " + error);
            }
        });


    }

    private void showActionDialog() {
    }

    /**
     * Swipe callback for the condition list: no drag directions and left swipe only.
     */
    ItemTouchHelper.SimpleCallback simpleCallbackIf = new ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
    ) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

            // Returning false turns down every drag, so rows keep their order.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Removes the row at the swiped position, for example swiping the second of three
            // conditions leaves two; the full refresh also rebinds the swiped row's view.
            sceneConditionModels.remove(viewHolder.getAdapterPosition());
            conditionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Paints a red background and delete icon under the row as it is dragged sideways,
            // then the default drawing moves the row itself.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(SceneSummaryActivity.this, android.R.color.holo_red_light))
                    .addActionIcon(R.drawable.delete)
                    .addSwipeRightLabel("Delete")
                    .setSwipeRightLabelColor(android.R.color.white)
                    .create()
                    .decorate();
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };
    /**
     * Swipe callback for the action list, mirroring the condition one but deleting from
     * sceneActionModels.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
    ) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Only the on-screen action row is removed; sceneActions is rebuilt from these rows on
            // the next save, so the deleted action is not sent.
            sceneActionModels.remove(viewHolder.getAdapterPosition());
            actionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(SceneSummaryActivity.this, android.R.color.holo_red_light))
                    .addActionIcon(R.drawable.delete)
                    .addSwipeRightLabel("Delete")
                    .setSwipeRightLabelColor(android.R.color.white)
                    .create()
                    .decorate();
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same back handling, so both leave this screen the same
        // way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen drops the unsaved lists, since they live only in this activity.
        finish();
        super.onBackPressed();
    }
}
