package com.privelor.auramaster.homejobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;

/** What the home-screen tests share: the phone's job scheduler and services, run as the system runs them. */
public final class HomeHost {
    private HomeHost() {
    }

    /**
     * Plays the job scheduler for JobIntentService work: keeps each work item, which {@link #runQueuedWork} runs.
     * It is the one shadow of the scheduler for all tests (robolectric.properties).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Object[]> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(new Object[]{job.getService().getClassName(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    /** Runs the queued JobIntentService work as the system does: create the service, hand it each item, destroy it. */
    public static void runQueuedWork() throws Exception {
        deliverStarts();
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (!JobQueue.queued.isEmpty()) {
            Object[] item = JobQueue.queued.remove(0);
            Class<? extends JobIntentService> type = Class.forName((String) item[0]).asSubclass(JobIntentService.class);
            ServiceController<? extends JobIntentService> service = Robolectric.buildService(type, (Intent) item[1]).create();
            handle.invoke(service.get(), item[1]);
            service.destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the queued work and the main looper until done holds (at most 50 rounds of TestHost.settle). */
    public static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            runQueuedWork();
            TestHost.settle();
        }
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();
    private static int networkStarts, mqttStarts;

    /**
     * The services of the process start, as the system runs them: NetworkService and, with mqtt_ip stored,
     * MqttLocalService (AuraApplication asks for both; the application here was made before a test stores its prefs).
     * The system lists them as running, and NetworkService's first report is sent.
     */
    public static void startServices() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        networkStarts = startsAsked(NetworkService.class).size(); // a start that the first check asks for is handed on
        mqttStarts = startsAsked(MqttLocalService.class).size();
        services.add(Robolectric.buildService(NetworkService.class).create().startCommand(0, 1));
        services.add(Robolectric.buildService(MqttLocalService.class).create().startCommand(0, 1));
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<?> service : services) {
            running.add(new ActivityManager.RunningServiceInfo());
            running.get(running.size() - 1).service = new ComponentName(app, service.get().getClass());
        }
        listRunning(running);
        TestHost.waitFor(() -> new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                .stream().anyMatch(i -> "network_status_update".equals(i.getAction()))); // a copy: the service adds to it
        TestHost.settle(); // the report of the start command too, if the first check ran before it
    }

    private static List<Intent> startsAsked(Class<?> type) {
        List<Intent> asked = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (type.getName().equals(i.getComponent().getClassName())) asked.add(i);
        }
        return asked;
    }

    /**
     * Each start that the app asks for reaches the running service as the system hands it on: NetworkService's
     * onStartCommand; MqttLocalService, which the app stops before it starts it again (ReadGlobalVariable.checkMqtt,
     * startMqtt), a new service.
     */
    private static void deliverStarts() {
        for (int asked = startsAsked(NetworkService.class).size(); !services.isEmpty() && networkStarts < asked; networkStarts++) {
            services.get(0).startCommand(0, networkStarts + 2);
        }
        List<Intent> mqtt = startsAsked(MqttLocalService.class);
        for (; !services.isEmpty() && mqttStarts < mqtt.size(); mqttStarts++) {
            services.get(1).destroy();
            services.set(1, Robolectric.buildService(MqttLocalService.class, mqtt.get(mqttStarts)).create().startCommand(0, 1));
        }
    }

    /** Stops what startServices started. */
    public static void stopServices() {
        for (ServiceController<?> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        services.clear();
        listRunning(new ArrayList<>());
    }

    /** What the system reports as this app's running services (ActivityManager.getRunningServices). */
    private static void listRunning(List<ActivityManager.RunningServiceInfo> running) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** An appliance added and saved on the controller, as the add-device screens leave it; returns its aid. */
    public static String addAppliance(ControllerStandIn controller, String type, String name, int floor, String room) {
        String added = controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":"
                + "{\"add-appliance\":{\"protocol\":\"third_party\",\"devicetype\":\"" + type + "\",\"name\":\"" + name + "\"}}}}").toString();
        String aid = com.google.gson.JsonParser.parseString(added).getAsJsonObject().getAsJsonObject("add-appliance").get("slave-id").getAsString();
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":{\"save-appliance\":"
                + "{\"endpoints\":{\"" + aid + "\":{\"name\":\"" + name + "\",\"floor\":" + floor + ",\"roomname\":\"" + room
                + "\",\"type\":\"" + type + "\"}}}}}}");
        return aid;
    }

    /**
     * What the earlier screens leave for a signed-in user: the controller in the device table (MDNSActivity),
     * the broker address (MqttSetUpActivity) and the chosen location (SelectLocationActivity).
     */
    public static void knownController(ControllerStandIn controller) {
        TestHost.prefs().edit().putBoolean("logged_in", true).putString("mqtt_ip", "127.0.0.1")
                .putBoolean("location_changed", true).putString("location_postion", controller.state().location()).commit();
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", controller.state().macid(), 0,
                controller.state().macid(), "", "", controller.state().location(), "sub-1", "0", "0", 1, "1"));
    }
}
