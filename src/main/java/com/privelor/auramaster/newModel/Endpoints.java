/*
 * Holds one endpoint record (identity, floor and room, make and model, owner, permissions, master,
 * a capability list and optional command data such as function, value, timer, controller_id, a
 * JSON array of functions or a JSON object of events) and lets it cross Android component
 * boundaries as a Parcelable. Callers build it through one of many constructors, each filling a
 * different subset of fields and leaving the rest null or zero, then read it back through getters.
 * writeToParcel and the Parcel constructor are a matched pair that must handle the same fields in
 * the same order, and CREATOR connects the second to the framework.
 */
package com.privelor.auramaster.newModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Endpoints implements Parcelable {

    private String id;
    private String deviceClass;
    private String name;
    private int floor;
    private String roomname;
    private String manufacturer;
    private String model;
    private String type;
    private String owner;
    private String url;
    private int permissions;
    private String master;
    /**
     * Stored and returned by reference, not copied, so changes a caller makes to the array show in
     * this object and in anything it later writes to a Parcel.
     */
    private String[] capabilities;
    private String macid;
    private String devicename;
    private String function;
    private String value;
    private String timer;
    private String controller_id;
    private JSONArray functions;
    private String timer_in_sec;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or assign it
     * without going through the getter.
     */
    JSONObject events;
    private PropertiesModel propertiesModel;

    public JSONObject getEvents() {
        return events;
    }

    public void setEvents(JSONObject events) {
        this.events = events;
    }

    /**
     * Set only by the PropertiesModel overload or by setPropertiesModel; null otherwise.
     */
    public PropertiesModel getPropertiesModel() {
        return propertiesModel;
    }

    public void setPropertiesModel(PropertiesModel propertiesModel) {
        this.propertiesModel = propertiesModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Filled only by overloads that take a controller_id argument; null for the rest.
     */
    public String getController_id() {
        return controller_id;
    }

    public String getValue() {
        return value;
    }

    public String getFunction() {
        return function;
    }

    public JSONArray getFunctions() {
        return functions;
    }

    public void setFunctions(JSONArray functions) {
        this.functions = functions;
    }

    /**
     * Base overload: fills the fourteen core fields and leaves url, function, value, timer,
     * controller_id, functions, timer_in_sec, events and propertiesModel null.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner, int permissions, String master, String[] capabilities, String macid, String devicename) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
    }

    /**
     * Same as the base overload plus the functions array.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner, int
                     permissions, String master, String[] capabilities, String macid, String devicename, JSONArray functions) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.functions = functions;
    }

    /**
     * Base overload plus url. It differs from the JSONArray, PropertiesModel and JSONObject
     * overloads only in its last parameter type, so a bare null there matches several overloads
     * and does not compile; cast it, for example (String) null.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner,
                     int permissions, String master, String[] capabilities, String macid, String devicename, String url) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.url = url;
    }

    /**
     * Base overload plus propertiesModel, the only constructor that sets it.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer,
                     String model, String type, String owner, int permissions, String master, String[] capabilities, String macid,
                     String devicename, PropertiesModel propertiesModel) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.propertiesModel = propertiesModel;
    }

    /**
     * Base overload plus events.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner, int permissions, String master, String[] capabilities, String macid, String devicename, JSONObject events) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.events = events;
    }

    /**
     * Base overload plus url and controller_id. The (JSONObject, String) and (JSONArray, String)
     * overloads have the same length, so a bare null in the fifteenth position needs the same
     * cast.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner,
                     int permissions, String master, String[] capabilities, String macid, String devicename, String url, String controller_id) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.url = url;
        this.controller_id = controller_id;
    }

    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner,
                     int permissions, String master, String[] capabilities, String macid, String devicename, JSONObject events, String controller_id) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.events = events;
        this.controller_id = controller_id;
    }

    /**
     * Takes no permissions argument; besides the remaining base fields it stores controller_id.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner, String master, String[] capabilities, String macid, String devicename, String controller_id) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.controller_id = controller_id;
    }

    /**
     * As the overload above, plus function and value.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer, String model, String type, String owner, String master, String[] capabilities, String macid, String devicename, String controller_id, String function, String value) {
        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.controller_id = controller_id;
        this.function = function;
        this.value = value;
    }

    /**
     * Base overload plus functions and controller_id.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer,
                     String model, String type, String owner,  int permissions, String master, String[] capabilities,
                     String macid, String devicename, JSONArray functions, String controller_id) {

        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.functions = functions;
        this.controller_id = controller_id;
    }

    /**
     * Fullest overload: base fields with functions, controller_id, function and value; only url,
     * timer, timer_in_sec, events and propertiesModel stay null.
     */
    public Endpoints(String id, String deviceClass, String name, int floor, String roomname, String manufacturer,
                     String model, String type, String owner,  int permissions, String master, String[] capabilities,
                     String macid, String devicename, JSONArray functions, String controller_id, String function, String value) {

        this.id = id;
        this.deviceClass = deviceClass;
        this.name = name;
        this.floor = floor;
        this.roomname = roomname;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.owner = owner;
        this.permissions = permissions;
        this.master = master;
        this.capabilities = capabilities;
        this.macid = macid;
        this.devicename = devicename;
        this.functions = functions;
        this.controller_id = controller_id;
        this.function = function;
        this.value = value;
    }




    /**
     * Minimal form with five fields; floor and permissions stay 0 and every other reference field
     * stays null.
     */
    public Endpoints(String id, String manufacturer, String model, String type, String devicename) {
        this.id = id;
        this.manufacturer = manufacturer;
        this.model = model;
        this.type = type;
        this.devicename = devicename;

    }

    public String getMacid() {
        return macid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getTimer() {
        return timer;
    }

    /**
     * Begins with id and master rather than following the base order, and skips deviceClass,
     * manufacturer, model, owner, devicename and permissions.
     */
    public Endpoints(String id, String master, String[] capabilities, String macid, String name, String type, String roomname, int floor, String function, String value) {
        this.id = id;
        this.master = master;
        this.function = function;
        this.value = value;
        this.name = name;
        this.type = type;
        this.roomname = roomname;
        this.floor = floor;
        this.capabilities = capabilities;
        this.macid = macid;
    }

    /**
     * Same as the ten-argument form plus timer.
     */
    public Endpoints(String id, String master, String[] capabilities, String macid, String name, String type,
                        String roomname, int floor, String function, String value, String timer) {
            this.id = id;
            this.master = master;
            this.function = function;
            this.value = value;
            this.name = name;
            this.type = type;
            this.roomname = roomname;
            this.floor = floor;
            this.capabilities = capabilities;
            this.macid = macid;
            this.timer = timer;
    }


    /**
     * Same as the timer form plus timer_in_sec, which writeToParcel does not write.
     */
    public Endpoints(String id, String master, String[] capabilities, String macid, String name, String type,
                     String roomname, int floor, String function, String value, String timer, String timer_in_sec) {
        this.id = id;
        this.master = master;
        this.function = function;
        this.value = value;
        this.name = name;
        this.type = type;
        this.roomname = roomname;
        this.floor = floor;
        this.capabilities = capabilities;
        this.macid = macid;
        this.timer = timer;
        this.timer_in_sec = timer_in_sec;
    }

    public String getTimer_in_sec() {
        return timer_in_sec;
    }

    /**
     * Sets only timer, so id is null and toString returns null.
     */
    public Endpoints(String timer) {
        this.timer = timer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * All eight parameters are Strings in an order unlike the other overloads (type first, id
     * fifth), so swapped arguments still compile; match each position to its parameter name.
     */
    public Endpoints(String type, String macid, String function, String value, String id, String name,
                     String roomname, String master) {
        this.function = function;
        this.value = value;
        this.type = type;
        this.macid = macid;
        this.id = id;
        this.name= name;
        this.roomname = roomname;
        this.master = master;

    }

    /**
     * Returns only id, so anything that renders this object as text, such as string concatenation,
     * shows the id, or null when none was set.
     */
    @Override
    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

    /**
     * Object.getClass() is final, so the device class cannot be exposed under that name; this
     * returns deviceClass.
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

    public int getPermissions() {
        return permissions;
    }

    public String getMaster() {
        return master;
    }

    public String[] getCapabilities() {
        return capabilities;
    }

    /**
     * Returns the same field as getMacid.
     */
    public String getMac_id() {
        return macid;
    }

    /**
     * Returns the same field as getDevicename.
     */
    public String getDevice_name() {
        return devicename;
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a Parcel; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Creator<Endpoints> CREATOR = new Creator<Endpoints>() {
        @Override
        public Endpoints createFromParcel(Parcel in) {
            return new Endpoints(in);
        }

        @Override
        public Endpoints[] newArray(int size) {
            return new Endpoints[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so adding, removing or reordering a read on one side without the other shifts every later
     * value; for example, reading floor before name would treat the name string's data as the int.
     */
    protected Endpoints(Parcel in) {
        id = in.readString();
        deviceClass = in.readString(); name = in.readString(); floor = in.readInt();
        roomname = in.readString(); manufacturer = in.readString(); model = in.readString(); type = in.readString();
        owner = in.readString(); url = in.readString(); permissions = in.readInt(); master = in.readString();
        capabilities = in.createStringArray(); macid = in.readString(); devicename = in.readString();
        function = in.readString(); value = in.readString(); timer=in.readString(); controller_id = in.readString();

    }

    /**
     * Writes nineteen values, from id through controller_id. events, functions, propertiesModel
     * and timer_in_sec are not written, so an instance rebuilt from the Parcel has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deviceClass);
        dest.writeString(name);
        dest.writeInt(floor);
        dest.writeString(roomname);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(type);
        dest.writeString(owner);
        dest.writeString(url);
        dest.writeInt(permissions);
        dest.writeString(master);
        // createStringArray on the read side builds a new array from what is written here, so the
        // rebuilt copy does not share its array with this object.
        dest.writeStringArray(capabilities);
        dest.writeString(macid);
        dest.writeString(devicename);
        dest.writeString(function);
        dest.writeString(value);
        dest.writeString(timer);
        dest.writeString(controller_id);
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }


}
