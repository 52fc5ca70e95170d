/*
 * Holds an endpoint description in JSON-friendly form: capabilities and functions stay as org.json
 * arrays and properties as a JSONObject, alongside string and int fields for name, floor, room,
 * make, model, type, owner, master, permissions and ids. Each of the six constructors fills the
 * same thirteen base fields and adds a different optional tail (functions, controller_id, url or
 * properties), leaving the rest null. The object is read through getters, with setters only for
 * url, functions and properties. Unlike Endpoints, it is neither Parcelable nor Serializable.
 */
package com.privelor.auramaster.newModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel {
    private String deviceClass;
    private String name;
    private int floor;
    private String roomname;
    private String manufacturer;
    private String model;
    private String type;
    private String owner;
    private int permissions1;
    private String master;
    private String id;
    private String controller_id;
    /**
     * Kept as the JSONArray passed in, not turned into a String[] as in Endpoints, so callers read
     * entries with the org.json accessors.
     */
    private JSONArray capabilities;
    private String device_name;
    private String mac_id;
    private JSONArray functions;
    private String url;
    private PropertiesModel propertiesModel;
    private JSONObject properties;

    /**
     * Despite its name, this returns the raw properties JSONObject. It is set by the last
     * constructor or by setPropertiesModel and is null otherwise.
     */
    public JSONObject getPropertiesModel() {
        return properties;
    }

    public void setPropertiesModel(JSONObject properties) {
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    /**
     * Null unless the url constructor or setUrl supplied a value.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getController_id() {
        return controller_id;
    }

    public JSONArray getFunctions() {
        return functions;
    }

    public void setFunctions(JSONArray functions) {
        this.functions = functions;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getMac_id() {
        return mac_id;
    }

    /**
     * Object.getClass() is final, so this getter for deviceClass uses a different name.
     */
    public String getClass1() {
        return deviceClass;
    }

    public String getName() {
        return name;
    }

    public int getFloor() {
        return floor;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Returns permissions1, the int passed as the thirteenth constructor argument.
     */
    public int getPermissions() {
        return permissions1;
    }

    public String getMaster() {
        return master;
    }

    public JSONArray getCapabilities() {
        return capabilities;
    }

    /**
     * Base fields plus functions. The parameter order differs from Endpoints: id comes first,
     * there is no device class, and permissions1 follows mac_id, so argument lists cannot be
     * copied between the two classes.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1, JSONArray functions) {
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.id = id;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
        this.functions = functions;
    }

    /**
     * Base form: functions, controller_id, url and properties stay null.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1) {
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.id = id;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
    }

    /**
     * Base fields plus functions and controller_id.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1,
                     JSONArray functions, String controller_id) {
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.id = id;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
        this.functions = functions;
        this.controller_id = controller_id;
    }

    /**
     * Base fields plus controller_id. Only the last parameter type separates this from the
     * functions form, so a bare null fourteenth argument is ambiguous and must be cast.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1,
                     String controller_id) {
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.id = id;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
        this.controller_id = controller_id;
    }


    /**
     * Base fields plus controller_id and url. The next overload differs only in its last type
     * (JSONObject), so passing null there needs a cast.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1,
                     String controller_id, String url) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
        this.controller_id = controller_id;
        this.url = url;
    }

    /**
     * Base fields plus controller_id and properties; this is the only constructor that sets
     * properties.
     */
    public JsonModel(String id, String name, int floor, String roomname, String manufacturer, String model, String type,
                     String owner, String master, JSONArray capabilities, String device_name, String mac_id, int permissions1,
                     String controller_id, JSONObject properties) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions1 = permissions1;
        this.master = master;
        this.capabilities = capabilities;
        this.device_name = device_name;
        this.mac_id = mac_id;
        this.controller_id = controller_id;
        this.properties = properties;
    }

}
