/*
 * Holds the string keys, message texts, MQTT topic names, database names and action strings shared
 * across the app, plus one mutable connection flag. Several constants carry the same value (app_id
 * and aid are both "aid", controller_name and appliance_name are both "name", type and login_type
 * are both "type", state and state_ are both "state", tuya and manufacturer_tuya are both "tuya",
 * ip and KEY_IP are both "ip"), so at runtime a comparison by value cannot tell such pairs apart.
 * Editing one of a pair without the other splits keys that now match.
 */
package com.privelor.auramaster.network;

/**
 * Final with a private constructor, so it is never instantiated or extended and every member is
 * read statically.
 */
public final class GlobalVariables {

    //Constructor
    private GlobalVariables() {
    }

    public static final String app_id = "aid";


    public static final String rss = "rss";


    /**
     * These three are shown to the user as written, so editing them changes visible wording.
     */
    public static final String time_out_error = "TIMED OUT, PLEASE TRY AGAIN";
    public static final String error_occurred = "Something went wrong";
    public static final String device_no_found = "NO AURA CONTROLLER FOUND, TIMEOUT ERROR";


    public static final String connintf = "connintf";
    public static final String tuya = "tuya";
    public static final String smartnode = "smartnode";


    public static final String nonc = "nonc";

    public static final String message = "message";
    public static final String success = "success";
    public static final String new_setup = "new_setup";
    public static final String vdb = "VDB";
    public static final String loc = "loc";
    public static final String floor = "floor";

    public static final String type = "type";
    public static final String camera = "camera";
    public static final String knx_ip = "knx_ip";
    public static final String knx_controller_id = "knx_controller_id";

    public static final String cctv = "CCTV";
    public static final String knx = "knx";
    public static final String mqtt_ip = "mqtt_ip";
    /**
     * Same value as appliance_name; which name is meant depends only on the calling context.
     */
    public static final String controller_name = "name";
    public static final String appliance_name = "name";

    /**
     * "IP" differs from ip's "ip" only by case, and string keys are case-sensitive, so the two
     * address different entries.
     */
    public static final String controller_ip = "IP";
    public static final String mac_id = "mac";
    public static final String aura_app = "aura_app";

    public static final String ip = "ip";


    public static final String app_rev = "app_rev";
    public static final String sce_rev = "sce_rev";

    public static final String subscribe_status = "subscribed";
    public static final String mqtt_connected = "mqtt_connected";

    public static final String cloud_connection = "iotconnection";

    public static final String home_screen_appeared = "home_screen_appeared";
    public static final String from_connect_to_cloud = "from_cloud_connect";

    public static final String ip_type = "ip_type";

    public static final String endpoints = "endpoints";
    public static final String new_login = "new_login";
    public static final String aid = "aid";
    public static final String sign = "sign";

    public static final String username = "username";

    public static final String logged_in = "logged_in";


    public static final String rgbw = "rgbw";
    public static final String rgbw_state = "rgbw_state";

    public static final String light = "light";

    public static final String move = "move";
    public static final String unlock = "unlock";
    public static final String control_door_lock = "door-lock";
    public static final String stop = "stop";
    public static final String value = "value";

    public static final String subid = "subid";

    /**
     * Connection status labels; Connecting carries a trailing ellipsis that any equality check
     * must match exactly.
     */
    public static final String Not_connected = "No_connection";
    public static final String Connected_to_Local = "Local_connection";
    public static final String Connected_to_Cloud = "Cloud_connection";
    public static final String Connecting = "Connecting...";

    public static final String level = "level";
    public static final String level_state = "level_state";
    public static final String power = "power";
    public static final String show_ui = "show_ui";

    /**
     * Same value as state further down, so the two are interchangeable.
     */
    public static final String state_ = "state";
    public static final String manufacturer_tuya = "tuya";
    public static final String add = "add_device";
    public static final String edit = "edit_device";


    public static final String  ac = "ac";
    public static final String  sip_domain = "sip-domain";
    public static final String  sip_password = "sip-password";
    public static final String  sip_username = "sip-username";
    public static final String  lock = "lock";

    public static final String  curtain = "curtain";

    public static final String  tv = "tv";
    public static final String  fan = "fan";
    public static final String  state = "state";

    /**
     * Both ports keep a leading colon so they can be appended straight after a host: a host string
     * h plus mqtt_port gives h:1883, and plus port gives h:9980.
     */
    public static final String mqtt_port =":1883";
    public static final String port = ":9980";

    public static final String connected = "connected";
    public static final String disconnected = "disconnected";


    public static final String NO_DEVICE_DATA_AVAILABLE = "NO_DEVICE_DATA_AVAILABLE";

    public static final String Curtain= "Curtain";
    public static final String Light = "Light";
    public static final String Notification = "Notification";
    public static final String switch_scene = "Switch_scene";

    public static final String zennio = "Zennio";

    public static final String SetOfCodesID = "SetOfCodesID";
    public static final String TypeName = "TypeName";

    public static final String M_DeviceTypes = "M_DeviceTypes";

    public static final String HEAD = "head";


    public static final String BrandName = "BrandName";
    public static final String M_SetOfCodes = "M_SetOfCodes";

    public static final String ModelName = "ModelName";
    public static final String TypeID = "TypeID";
    public static final String M_Brands = "M_Brands";

    /**
     * These four carry the app package name as a prefix, unlike the other keys in this class.
     */
    public static final String NOTIFI ="com.privelor.auramaster.NOTIFI";
    public static final String NEW_NOTIFI ="com.privelor.auramaster.NEW_NOTIFI";
    public static final String NOTIFI_COUNT = "com.privelor.auramaster.NOTIFI_COUNT";
    public static final String NOTIFI_ZWAVE_COUNT = "com.privelor.auramaster.NOTIFI_ZWAVE_COUNT";
    public static final String SHOW_DISPLAY_STATUS = "SHOW_DISPLAY_STATUS";

    /**
     * Table names within the database; changing one points code at a different table than any
     * already stored.
     */
    public static final String TABLE_DEVICES = "device";
    public static final String TABLE_NOTIFICATION = "notification";

    public static final String TABLE_STATE = "appliance_state";
    public static final String LOCAL_CONNECTED = "LOCAL_CONNECTED";
    public static final String CLOUD_CONNECTED = "CLOUD_CONNECTED";
    public static final String CLOUD_SIGN_IN = "CLOUD_SIGN_IN";


    /**
     * Sensor and light type names include spaces and slashes and are compared as whole strings, so
     * spacing and case must match exactly.
     */
    public static final String motion_sensor = "Motion Sensor";
    public static final String lux_sensor = "Lux Sensor";
    public static final String temp_sensor = "Temperature Sensor";
    public static final String door_window_sensor = "Door/Window Sensor";
    public static final String device_sign_in = "device_sign_in";
    public static final String device_login = "device_login";
    public static final String sub_id = "sub";
    public static final String light_rgbw = "Light RGBW";
    public static final String light_dimmable = "Light Dimmable";
    public static final String light_tunable = "Light Tunable";
    public static final String white_tuning = "white_tuning";
    public static final String white_tuning_state = "white_tuning_state";
    public static final String light_on_off = "Light ON/OFF";
    public static final String tuya_mac_id = "tuya_mac_id";
    public static final String tuya_controller_ip = "tuya_controller_ip";
    public static final String power_state = "power_state";
    public static final String forgot_password = "password";

    public static final String TYPE_SEND = "send";
    /**
     * DATABASE_NAME and NEW_DATABASE_NAME are distinct names, so they refer to separate databases.
     */
    public static final String DATABASE_NAME = "devicemanager.db";
    public static final String NEW_DATABASE_NAME = "devices";

    public static final int DATABASE_VERSION = 29;
    /**
     * Ends with a slash, so a file name appends directly: DB_PATH + DATABASE_NAME gives the
     * databases directory followed by devicemanager.db.
     */
    public static final String DB_PATH = "/data/data/com.privelor.auramaster/databases/";

    public static final String location_selected = "location_postion";
    public static final String location_changed = "location_changed";
    public static final String welcomeScreenShown = "welcomeScreenShown";
    /**
     * Same value as type, so a login type and a device type share one key string.
     */
    public static final String login_type = "type";
    /**
     * All six topics share the "aura/" prefix and are matched as exact strings, so renaming one on
     * one side only breaks that exchange.
     */
    public static final String topic_response = "aura/response";
    public static final String topic_api = "aura/api";
    public static final String topic_info = "aura/info";
    public static final String topic_callback = "aura/callback";
    public static final String topic_state = "aura/state";
    public static final String topic_notification = "aura/notification";
    public static final String splash_screen = "from_splash_screen";
    public static final String wifi = "from_wifi";

    public static final String room_name = "room_name";

    public static final String bluetooth = "from_bluetooth";

    /**
     * Network condition codes, separate from the connection labels above even though the names
     * look alike.
     */
    public static final String NO_WIFI_INTERNET = "NO_WIFI_INTERNET";
    public static final String INTERNET_SLOW = "INTERNET_SLOW";
    public static final String NO_CONNECTION = "NO_CONNECTION";

    public static final String KEY_WMAC = "wmac";
    public static final String KEY_EMAC = "emac";
    public static final String KEY_IP = "ip";

    public static final String bluetooth_setup = "bluetooth_setup";


    /**
     * The only non-final member: process-wide state that any class may overwrite, starting as
     * false until something sets it.
     */
    public static boolean isNetworkConnected = false;
    /**
     * Equals the platform's connectivity change action string; ACTION_NETWORK_STATUS below is
     * defined by the app itself.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_NETWORK_STATUS = "network_status_update";

    /**
     * "door lock" with a space differs from control_door_lock's "door-lock", so the two do not
     * match each other.
     */
    public static final String door_lock = "door lock";
    public static final String smart_node = "Smart Node";

    public static final String smoke_sensor = "Smoke Sensor";

    public static final String NOTIFY = "notify";


}
