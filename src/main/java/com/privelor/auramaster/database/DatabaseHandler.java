/*
 * Wraps the app's SQLite storage: device records keyed by wmac, per-appliance state keyed by aid,
 * a notification log, and a seeded model table of brand and protocol. Most methods fetch the
 * helper's cached database through getReadableDatabase or getWritableDatabase, run one query or
 * write, copy cursor columns into DeviceData or ViewAllData objects, and close the cursor. A
 * second, static handle set by openDataBase serves the brand and model lookups, so openDataBase
 * must run before getAllManufacture, getBrandId, getProtocol or isDbOpen. createDataBase copies a
 * bundled asset database into place when no devicemanager.db file exists yet.
 */
package com.privelor.auramaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.ViewAllData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import static android.content.ContentValues.TAG;

@SuppressWarnings("ALL")
public class DatabaseHandler extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Static, so every instance shares it; it stays null until openDataBase runs, and close()
     * closes it together with the helper's own database.
     */
    static SQLiteDatabase sqliteDataBase;

    /**
     * name, factory and version go to SQLiteOpenHelper, which calls onCreate or onUpgrade when the
     * database is first opened; context is kept for asset and path lookups.
     */
    public DatabaseHandler(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }


    /**
     * Every statement uses IF NOT EXISTS, so onUpgrade can call this again after dropping tables
     * without failing on a table that survived.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate: ");
        // wmac is the primary key, so a replace with an existing wmac overwrites that device row;
        // every other column except subid is NOT NULL, so a DeviceData with null in one of them
        // cannot be stored.
        String CREATE_TABLE_DEVICE = "CREATE TABLE IF NOT EXISTS device(wmac TEXT PRIMARY KEY NOT NULL," +
                "ip_type TEXT NOT NULL,subid TEXT,state INTEGER NOT NULL,emac TEXT NOT NULL,ip TEXT NOT NULL,connintf TEXT NOT NULL,rss TEXT NOT NULL,loc TEXT NOT NULL"+
                ",app_rev TEXT NOT NULL"+
                ",sce_rev TEXT NOT NULL"+
                ",device_sign_in INTEGER NOT NULL"+
                ",head TEXT NOT NULL"+
                ")";

        // The notification table has no primary key, so each insert adds a row even when it
        // repeats an earlier one.
        String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS notification(type TEXT " +
                "NOT NULL,message TEXT NOT NULL,floor INTEGER NOT NULL,name TEXT NOT NULL,room_name TEXT NOT NULL," +
                "aid TEXT NOT NULL,value INTEGER NOT NULL)";

        // aid has no declared type; the four state columns are nullable, so a row may hold power
        // and level but no rgbw.
        String CREATE_TABLE_APPLIANCE_STATE = "CREATE TABLE IF NOT EXISTS appliance_state(aid PRIMARY KEY NOT NULL," +
                "power TEXT ,level TEXT ," +
                "rgbw TEXT ,white_tuning TEXT )";


        db.execSQL(CREATE_TABLE_DEVICE);
        db.execSQL(CREATE_TABLE_NOTIFICATION);
        db.execSQL(CREATE_TABLE_APPLIANCE_STATE);

        // Z-Wave models of each manufacturer (brandid is the name picked from R.array.manufacture)
        // and their protocol, read through getBrandId and getProtocol.
        db.execSQL("CREATE TABLE IF NOT EXISTS model(model TEXT NOT NULL,brandid TEXT NOT NULL,protocol TEXT NOT NULL)");
        // Seeding only an empty table keeps a rerun of onCreate from duplicating the four rows.
        if (android.database.DatabaseUtils.queryNumEntries(db, "model") == 0) {
            for (String[] row : new String[][]{{"FGS-213", "Fibaro", "zwave"}, {"FGD-212", "Fibaro", "zwave"},
                    {"ZW096", "Aeotec", "zwave"}, {"ZW100", "Aeotec", "zwave"}}) {
                db.execSQL("INSERT INTO model(model,brandid,protocol) VALUES(?,?,?)", row);
            }
        }
    }

    /**
     * Any version change discards device, notification and appliance_state rows, but model is not
     * dropped, so its rows stay and the seed is not repeated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: called"+newVersion+"-->"+oldVersion);
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS appliance_state");
        onCreate(db);
    }

    /**
     * loc is not unique, so only the first matching row is used; the result carries only ip and
     * loc, and is null when nothing matches or the query throws SQLException.
     */
    public DeviceData getIP_Loc(String loc){
        DeviceData device = null;
        SQLiteDatabase st = this.getReadableDatabase();
        try {
            Log.i(TAG, "getIP_Port: 1 "+loc);
            Cursor  cursor =  st.query("device", new String[] { "loc","ip"}, "loc=?", new String[] { loc }, null,null, null, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                Log.i(TAG, "getIP_Port:ipp  "+cursor.getString(cursor.getColumnIndex("ip")));
                device =new DeviceData(cursor.getString(cursor.getColumnIndex("ip")),cursor.getString(cursor.getColumnIndex("loc")));
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            st.close();
        }
        return device;
    }
    /**
     * replace performs insert-or-replace on the wmac key: a new wmac adds a row, an existing one
     * is deleted and written again with these values. The logged row id is -1 when the write
     * fails, for instance on a NOT NULL column given null.
     */
    public void add(DeviceData device) {
        Log.i(TAG, "addIp: writing to db");
        SQLiteDatabase st = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("ip", device.getIp());
        content.put("ip_type", device.getIp_type());
        content.put("emac",device.getEmac());
        content.put("state",device.getState());
        content.put("wmac",device.getWmac());
        content.put("connintf",device.getConnintf());
        content.put("rss",device.getRss());
        content.put("loc",device.getLoc());
        content.put("subid",device.getSubid());
        content.put("app_rev",device.getApp_rev());
        content.put("sce_rev",device.getSce_rev());
        content.put("device_sign_in",device.getDevice_signin());
        content.put("head",device.getHead());
        long row = st.replace("device", null, content);
        Log.i(TAG, "addIp: "+row);
    }

    /**
     * Unlike add, this only changes a row already stored under device.getWmac(); if none exists,
     * update returns 0 and nothing is written.
     */
    public void replaceData(DeviceData device) {
        SQLiteDatabase st = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("ip", device.getIp());
        content.put("ip_type", device.getIp_type());
        content.put("emac",device.getEmac());
        content.put("state",device.getState());
        content.put("wmac",device.getWmac());
        content.put("connintf",device.getConnintf());
        content.put("rss",device.getRss());
        content.put("loc",device.getLoc());
        content.put("subid",device.getSubid());
        content.put("app_rev",device.getApp_rev());
        content.put("sce_rev",device.getSce_rev());
        content.put("device_sign_in",device.getDevice_signin());
        content.put("head",device.getHead());

        long updateRow = st.update("device",  content, "wmac=?", new String[] { device.getWmac() });
        Log.i(TAG,"replaceData: " +updateRow);
    }

    /**
     * The one argument is matched against both emac and wmac, so either address finds the device;
     * the first matching row yields a DeviceData of ip, emac and wmac, otherwise null is returned.
     */
    public DeviceData getIP_Port(String emac) {
        DeviceData data = null;
        SQLiteDatabase st = this.getReadableDatabase();
        try {
            Log.i(TAG, "getIP_Port: 1 "+emac);
            Cursor cursor =  st.query("device", new String[] { "emac","wmac","ip"}, "emac=?" +
                            " OR wmac=?",
                    new String[] { emac ,emac}, null,
                    null, null);
           if (cursor.getCount()>0) {
                cursor.moveToFirst();
               Log.i(TAG, "getIP_Port:2  "+cursor.getString(cursor.getColumnIndex("ip")));
               data = new DeviceData(cursor.getString(cursor.getColumnIndex("ip")),cursor.getString
                       (cursor.getColumnIndex("emac")),cursor.getString(cursor.getColumnIndex
                       ("wmac")));
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds one partial DeviceData per device, holding ip, head, loc and ip_type; an empty table
     * gives an empty list because moveToFirst returns false.
     */
    public ArrayList<DeviceData> get_ip() {
        ArrayList<DeviceData> list = new ArrayList<>();
        SQLiteDatabase st;
        st = this.getReadableDatabase();
        Cursor  cursor = st.rawQuery("SELECT ip,head,loc,ip_type FROM device" , null);
        if (cursor.moveToFirst()) {
           do{
                list.add(new DeviceData(cursor.getString(cursor.getColumnIndex("ip")),cursor.getString(cursor.getColumnIndex("head")),cursor.getString(cursor.getColumnIndex("loc")),cursor.getString(cursor.getColumnIndex("ip_type"))));
                Log.i(TAG, "get_ip: ip+port "+cursor.getString(cursor.getColumnIndex("ip")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Builds full DeviceData objects in the constructor's argument order, reading state and
     * device_sign_in as ints and the rest as strings. A SQLException thrown mid-loop leaves the
     * rows already added in the returned list.
     */
    public ArrayList<DeviceData> get_all() {
        ArrayList<DeviceData> list = new ArrayList<>();
        SQLiteDatabase st;
        st = this.getReadableDatabase();
        try {
                Cursor cursor = st.rawQuery("SELECT * FROM device", null);
                if (cursor.moveToFirst()) {
                    do {
                        list.add(new DeviceData(cursor.getString(cursor.getColumnIndex("ip")), cursor.getString(cursor.getColumnIndex("ip_type")),
                                cursor.getString(cursor.getColumnIndex("wmac")), cursor.getInt(cursor.getColumnIndex("state")),
                                cursor.getString(cursor.getColumnIndex("emac")), cursor.getString(cursor.getColumnIndex("connintf")),
                                cursor.getString(cursor.getColumnIndex("rss")), cursor.getString(cursor.getColumnIndex("loc")),
                                cursor.getString(cursor.getColumnIndex("subid")), cursor.getString(cursor.getColumnIndex("app_rev")),
                                cursor.getString(cursor.getColumnIndex("sce_rev")), cursor.getInt(cursor.getColumnIndex("device_sign_in")),
                                cursor.getString(cursor.getColumnIndex("head"))));
                        Log.i(TAG, "mac " + cursor.getString(cursor.getColumnIndex("wmac")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
        } catch (SQLException se) {
            se.printStackTrace();
        }
        return list;
    }


    // add details to appliance_state table

    public void addAll(ContentValues content) {

        SQLiteDatabase st = this.getWritableDatabase();
        // replace keys on aid, so writing content with only aid and power for an existing aid
        // replaces the whole row and leaves level, rgbw and white_tuning null; replaceAll keeps
        // the columns that content omits.
        long rows = st.replace("appliance_state", null, content);
        Log.i(TAG, "addAll: "+rows);

    }
    // replace (update) all details

    public void replaceAll(ContentValues content,String aid) {

        SQLiteDatabase st = this.getWritableDatabase();
        // Changes only the columns present in content for the row with this aid; the log shows 0
        // when no such row exists.
        long rows = st.update("appliance_state",content,"aid=?",new String[]{aid});
        Log.i(TAG, "replaceAll: "+rows);
    }


    /**
     * Returns null both when the aid has no row and when its power column is null.
     */
    public String getPower(String aid){
        SQLiteDatabase st = this.getReadableDatabase();
        String power = null;
        Log.i(TAG, "getPower: aid "+aid);
        Cursor cursor =  st.query("appliance_state", new String[] { "aid","power"}, "aid=?",
                        new String[] {aid}, null,null,null);
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            power = cursor.getString(cursor.getColumnIndex("power"));
            Log.i(TAG, "getPower: power  "+power);
        }
        cursor.close();
        return power;
    }


    /**
     * The list holds at most one entry, since aid is the primary key; that entry uses the
     * three-field ViewAllData of aid, power and level.
     */
    public ArrayList<ViewAllData> getPowerLevel(String aid){
        ArrayList<ViewAllData> powerList = new ArrayList<>();
        SQLiteDatabase st = this.getReadableDatabase();
        Log.i(TAG, "getPowerLevel: aid "+aid);
        Cursor cursor = st.query("appliance_state" , new String[]{"aid", "power", "level"}, "aid=?",
                new String[]{aid}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Log.i(TAG, "getPowerLevel: power " + cursor.getString(cursor.getColumnIndex("power")));
            powerList.add(new ViewAllData(cursor.getString(cursor.getColumnIndexOrThrow("aid")),
                    cursor.getString(cursor.getColumnIndexOrThrow("power")),
                    cursor.getString(cursor.getColumnIndexOrThrow("level"))));
        }
        cursor.close();
        return powerList;
    }


    // get rgb value

    public String getRgbValue(String aid){
        SQLiteDatabase st = this.getReadableDatabase();
        String rgbw = null;
        Log.i(TAG, "getRgbValue: aid "+aid);
        // As with getPower, null means either no row for the aid or an unset rgbw value;
        // getWTValue follows the same rule for white_tuning.
        Cursor cursor =  st.query("appliance_state", new String[] { "aid","rgbw"}, "aid=?",
                new String[] {aid}, null,null,null);
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            rgbw = cursor.getString(cursor.getColumnIndexOrThrow("rgbw"));
            Log.i(TAG, "getRgbValue: rgbw "+rgbw);
        }
        cursor.close();
        return rgbw;
    }

    // get WhiteTune value

    public String getWTValue(String aid){
        SQLiteDatabase st = this.getReadableDatabase();
        String white_tune = null;
        Log.i(TAG, "getWhiteTune: aid "+aid);
        Cursor cursor =  st.query("appliance_state", new String[] { "aid","white_tuning"}, "aid=?",
                new String[] {aid},null,null,null);
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            white_tune = cursor.getString(cursor.getColumnIndexOrThrow("white_tuning"));
            Log.i(TAG, "getWhiteTune: white_tune "+white_tune);
        }
        cursor.close();
        return white_tune;
    }

    // get all details
    public ArrayList<ViewAllData> getDetails(){
        ArrayList<ViewAllData> list = new ArrayList<>();
        SQLiteDatabase st = this.getReadableDatabase();
        // Reads every appliance_state row into five-field ViewAllData objects;
        // getColumnIndexOrThrow raises IllegalArgumentException for an absent column instead of
        // passing -1 on.
        Cursor cursor = st.rawQuery("SELECT * FROM appliance_state",null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new ViewAllData(cursor.getString(cursor.getColumnIndexOrThrow("aid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("power")),
                        cursor.getString(cursor.getColumnIndexOrThrow("level")),
                        cursor.getString(cursor.getColumnIndexOrThrow("rgbw")),
                        cursor.getString(cursor.getColumnIndexOrThrow("white_tuning"))));
                Log.i(TAG, "getDetails: aid "+cursor.getString(cursor.getColumnIndexOrThrow("aid")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }



    /**
     * Hands back an open cursor over all appliance_state rows; the caller owns it and must close
     * it.
     */
    public Cursor readData(){

        Log.i(TAG, "readAllData: ");
        SQLiteDatabase db = this.getReadableDatabase() ;

        if (db!=null)
        {
            // get data
            Cursor cursor = db.rawQuery("SELECT * FROM appliance_state",null);
            return cursor;
        } else {
            // db null
            return null;
        }
    }

    /**
     * Empties the device table but keeps its schema; appliance_state and notification rows are
     * untouched.
     */
    public void deleteAll(){

        SQLiteDatabase st = this.getWritableDatabase();
        st.execSQL ("DELETE FROM device");

    }


    /**
     * Only the row count matters here, and the cursor is closed on both return paths.
     */
    public boolean checkAidExists(String aid)
    {
        Log.i(TAG, "checkAidExists: ");
        SQLiteDatabase st = this.getReadableDatabase();
        Cursor cursor = st.rawQuery(" Select aid FROM appliance_state where aid =?", new String[]{aid});
        if(cursor.getCount()> 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;

    }

    /**
     * Returns every row for the aid, at most one because aid is the primary key; an empty list
     * means the aid is not stored.
     */
    public ArrayList<ViewAllData> checkIsDataExistsInTable(String aid)
    {
        Log.i(TAG,"checkIsDataExistsInTable: ");
        SQLiteDatabase st = this.getReadableDatabase();
        ArrayList <ViewAllData> list = new ArrayList<>();
        Cursor cursor = st.rawQuery("Select * FROM appliance_state where aid =?",new String[]{aid});
        if (cursor.moveToFirst()) {
            do {
                list.add(new ViewAllData(cursor.getString(cursor.getColumnIndexOrThrow("aid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("power")),
                        cursor.getString(cursor.getColumnIndexOrThrow("level")),
                        cursor.getString(cursor.getColumnIndexOrThrow("rgbw")),
                        cursor.getString(cursor.getColumnIndexOrThrow("white_tuning")))) ;

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;

    }


    public void updateTable(ContentValues content,String aid)
    {
        SQLiteDatabase st = this.getWritableDatabase();
        // Same update as replaceAll, without logging the number of affected rows.
        st.update("appliance_state",content,"aid=?",new String[]{aid});

    }
    /**
     * The parameter order differs from the column order, so callers must pass type first and value
     * last. With no key on notification, replace always inserts a new row.
     */
    public void insertData(String type, String message, int floor, String name, String room_name,
                           String aid, int value) {
        Log.i(TAG, "addNotification: writing to db ");
        SQLiteDatabase st = this.getWritableDatabase();
        ContentValues content = new ContentValues();

        content.put("name",name);
        content.put("floor",floor);
        content.put("type", type);
        content.put("message",message);
        content.put("room_name",room_name);
        content.put("aid",aid);
        content.put("value",value);

        long id = st.replace("notification", null, content);
        // This closes the helper's cached handle; the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        st.close();
        Log.i(TAG, "insertData: "+id);

    }


    /**
     * Returns an open cursor over the whole notification log; the caller must close it.
     */
    public Cursor readAllData(){
        Log.i(TAG, "readAllData: ");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM notification",null);
        return cursor;
    }

    /**
     * Clears only the notification log, leaving devices and appliance state.
     */
    public void deleteAllData() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL ("DELETE FROM notification");

    }

    /**
     * Maps BrandID to BrandName; a HashMap does not keep the ORDER BY order, so callers needing
     * sorted names must sort again. A repeated BrandID keeps the last name read.
     */
    public HashMap<String, String> get_brand() {

        ArrayList<DeviceData> list = new ArrayList<>();
        HashMap<String,String> map = new HashMap<>();

        SQLiteDatabase st;
        st = this.getReadableDatabase();

        Cursor cursor = st.rawQuery("SELECT * FROM M_Brands ORDER BY brandname ASC", null);

        if (cursor.moveToFirst()) {
            do {
                map.put(cursor.getString(cursor.getColumnIndex("BrandID")),cursor.getString(cursor.getColumnIndex("BrandName")));
                Log.i(TAG, "get_ir_brand: "+cursor.getString(cursor.getColumnIndex("BrandID"))+" name "+cursor.getString(cursor.getColumnIndex("BrandName")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return map;
    }

    /**
     * The argument is compared with BrandID, and the map goes from SetOfCodesID to ModelName, so
     * iteration order is again not the sorted order.
     */
    public HashMap<String, String> get_Model(String model) {

        SQLiteDatabase st;
        HashMap<String,String>pair = new HashMap<>();
        st = this.getReadableDatabase();

        Cursor cursor = st.rawQuery("SELECT * FROM M_SetOfCodes where BrandID = ? ORDER BY ModelName ASC", new String[]{model});

        if (cursor.moveToFirst()) {
            do {
                pair.put(cursor.getString(cursor.getColumnIndex("SetOfCodesID")),
                        cursor.getString(cursor.getColumnIndex("ModelName")));
                Log.i(TAG, "get_ip: "+cursor.getString(cursor.getColumnIndex("ModelName"))
                        +"type id" +cursor.getString(cursor.getColumnIndex("TypeID")));

            } while (cursor.moveToNext());
        }

        cursor.close();

        return pair;
    }

    /**
     * Returns the TypeID of the first matching code set, or the string "0" when no row matches, so
     * callers never receive null for a missing id.
     */
    public String get_TypeID(String codes) {

        SQLiteDatabase st;
        st = this.getReadableDatabase();
        Log.i(TAG, "get_TypeID: "+ codes);
        Cursor cursor = st.rawQuery("SELECT * FROM M_SetOfCodes where SetOfCodesID = ?", new String[]{codes});

        if (cursor.moveToFirst()) {

                Log.i(TAG, "get_TypeID: "+ cursor.getString(cursor.getColumnIndex("TypeID")));

            String typeId = cursor.getString(cursor.getColumnIndex("TypeID"));
            cursor.close();
            return typeId;
        }

        cursor.close();
        return "0";
    }

    /**
     * Collects TypeName values for the TypeID in ascending order; an unknown id gives an empty
     * list.
     */
    public ArrayList<String> get_Protocol_Name(String id) {

        ArrayList<String> cur_list = new ArrayList<>();
        SQLiteDatabase st;
        st = this.getReadableDatabase();

        Cursor cursor = st.rawQuery("SELECT TypeName FROM M_DeviceTypes where TypeID = ? ORDER BY TypeName ASC", new String[]{id});


        if (cursor.moveToFirst()) {
            do {
                cur_list.add(cursor.getString(cursor.getColumnIndex("TypeName")));
                Log.i(TAG, "get_ip: "+cursor.getString(cursor.getColumnIndex("TypeName")));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return cur_list;
    }



    /**
     * If devicemanager.db already exists nothing happens. Otherwise getWritableDatabase lets
     * SQLiteOpenHelper create and open its own database, close releases the handles, and
     * copyDataBase then writes the asset to the devicemanager.db path.
     */
    public void createDataBase() throws IOException {

        boolean check = checkDataBase();
        if (check) {
            Log.i(TAG, "createDataBase: db exits");
        } else {
            this.getWritableDatabase();
            this.close();
            copyDataBase();
        }
    }

    private boolean checkDataBase() {

        // This path must match the file copyDataBase writes.
        String dbFile = context.getDatabasePath("devicemanager.db").getPath();

        File dbFile_obj = new File(dbFile);

        if (dbFile_obj.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Copies in 1024-byte chunks: a 2500-byte asset is written as 1024, 1024 and 452 bytes, and
     * the final read returns -1, ending the loop. FileOutputStream truncates, so an existing file
     * is overwritten rather than appended.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open("devicemanager.db");

        // Path to the just created empty db
        String outFileName = context.getDatabasePath("devicemanager.db").getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens the file named devices in the app's database directory read-write into the static
     * handle; without a create flag, opening throws SQLiteException when that file does not exist.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = context.getDatabasePath("devices").getPath();
        sqliteDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.i(TAG, "onOpen: ");
    }

    /**
     * Reads the static handle, which is null until openDataBase has run.
     */
    public boolean isDbOpen(){

        return sqliteDataBase.isOpen();

    }

    /**
     * Closes the static handle first, then the helper's own database; createDataBase calls this
     * before copying.
     */
    @Override
    public synchronized void close() {
        if (sqliteDataBase != null)
            sqliteDataBase.close();
        super.close();
    }

    /**
     * These lookups run on the static handle, so they see the database opened by openDataBase
     * rather than the helper's.
     */
    public Cursor getAllManufacture(){
        return sqliteDataBase.rawQuery("select * From brand",null);
    }

    /**
     * Returns a cursor over the model column for rows whose brandid matches; with the rows
     * onCreate seeds, Fibaro gives FGS-213 and FGD-212.
     */
    public Cursor getBrandId(String brandname){
        return sqliteDataBase.rawQuery("select model From model Where brandid =?",new String[]{brandname});
    }

    /**
     * With the seeded rows, ZW096 and Aeotec yield one cursor row holding zwave.
     */
    public Cursor getProtocol(String modelid, String brandid){
        return sqliteDataBase.rawQuery("select protocol From model Where model =? and brandid =?",new String[]{modelid,brandid});
    }

    /**
     * The UPDATE text writes state 1 to every device row, while the overload below limits it to
     * one wmac; the statement goes through rawQuery and the Cursor is handed to the caller.
     */
    public Cursor setAllFalse(){
        return getWritableDatabase().rawQuery("update device set state = 1 ",null);
    }
    public Cursor setAllFalse(String wmac){
        return getWritableDatabase().rawQuery("update device set state = 1 where wmac = ?",new String[]{wmac});
    }
    /**
     * Writes state 0 for the given wmac, the opposite of the value setAllFalse writes; like it,
     * the statement runs through rawQuery and returns the Cursor.
     */
    public Cursor setLocalConnected(String wmac){
        return getWritableDatabase().rawQuery("update device set state = 0 where wmac = ?",new String[]{wmac});
    }
}
