/*
 * Keeps per-device JSON documents and a combined final.json in step with device JSON text received
 * from elsewhere, using a ReadWrite helper for folder checks, reads, writes and creates. Incoming
 * text must carry a macid that passes checkFileName; it is compared with the stored copy by
 * version or _rev and rebuilt into a document whose single username entry holds location, version
 * and a data object of controllers and floors. Each per-device document is then merged into
 * final.json, matching by location, controller devicename, floor name, room name and endpoint id.
 * Matches are replaced or kept and the rest appended, with final.json re-created after each
 * change. The public entry points catch JSONException, and most of them report their outcome as a
 * short string such as "success", "error", "already update" or "new data".
 */
package com.privelor.auramaster.supporting;

import android.content.Context;
import android.util.Log;

import com.privelor.auramaster.newModel.JsonModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFinalJson {

    /**
     * Name of the combined document. It is created and read through ReadWrite under this name, and
     * deleted directly from the root of the app files directory by readAllJson and
     * writeFinalJson().
     */
    private String File_name = "final.json";
    /**
     * Log tag: the fully qualified class name.
     */
    private static String TAG = WriteFinalJson.class.getName();
    /**
     * Suffix appended to a bare macid to form a per-device file name, as in deleteJson, where
     * compareFileName plus this suffix names the file to delete or the rename target.
     */
    private static String EXT = ".json";
    private Context context;

    /**
     * File helper created only by the two-argument constructor; every method other than the
     * constructors, checkFileName and cloud_Start_Write calls it.
     */
    private ReadWrite readWrite;
    /**
     * Last boolean result of a write or create, assigned by writeFinalJson() and mCreate_new_json;
     * it is only logged, never returned.
     */
    private boolean status;

    /**
     * JSON array text given to the two-argument constructor and parsed by wrtieStuff; each element
     * needs macid, version, location, devicename, controllers and floors.
     */
    private String json;

    /**
     * Sets only the context; readWrite and json keep their default null values with this
     * constructor.
     */
    public WriteFinalJson(Context context) {
        this.context = context;
    }

    /**
     * Stores the array text that wrtieStuff consumes and creates the ReadWrite helper the other
     * methods depend on.
     */
    public WriteFinalJson(Context context,String json) {
        this.context = context;
        this.json = json;
        this.readWrite = new ReadWrite();
    }

    /**
     * Walks the constructor's JSON array and writes or refreshes one per-device file per element,
     * named by its macid. A device with no stored file gets a fresh document that is then merged
     * into final.json through writeFinalJson(Context, String). A stored file whose first entry has
     * the same location but a different version is replaced through a "new"-prefixed file and
     * deleteJson. Elements whose stored location differs, or whose version matches, are left
     * alone.
     */
    public void wrtieStuff(){

        JSONArray jsonArray = null;

        try {
            // A JSONException from parsing or from any element ends the whole loop, because the
            // catch sits outside it, so later elements are not processed.
            jsonArray = new JSONArray(json);
            Log.d(TAG, "wrtieStuff: "+jsonArray);
            // Elements are handled one at a time; an element that is skipped because of its
            // folder, location or version does not stop the loop.
            for (int i=0;i<jsonArray.length();i++){
                 JSONObject object = jsonArray.getJSONObject(i);
                // checkFileName rejects a macid containing a path separator or equal to "." or
                // "..", and that rejection arrives here as a JSONException.
                String macid = checkFileName(object.getString("macid"));
               String version  = object.getString("version");
               String location = object.getString("location");
                // When the Json folder is absent nothing is written for this element; it is only
                // logged.
                if (readWrite.isFolderPresent(this.context,"Json")){
                    Log.d(TAG, "wrtieStuff: folder exists");
                    if (readWrite.isFileExists(context,macid)){

                        Log.d(TAG, "wrtieStuff: file exists");
                        // isFileExists takes the bare macid, while readAll needs the full name
                        // with the .json suffix.
                        String  check_version  = readWrite.readAll(this.context,macid+".json");
                        JSONObject check_version_j = new JSONObject(check_version);
                        // The stored document must have a username array with at least one entry;
                        // only entry 0 is compared.
                        JSONArray jsonArray2 = check_version_j.getJSONArray("username");
                        // Example: stored location "A" with version "1" and incoming "A" with "2"
                        // reaches the rebuild branch, incoming "A" with "1" only logs, and
                        // incoming location "B" skips the element.
                        if (location.equals(jsonArray2.getJSONObject(0).getString("location")))
                        {
                           if (version.equals(jsonArray2.getJSONObject(0).getString("version"))){

                               Log.d(TAG, "wrtieStuff: version matched");

                           }else {
                               Log.d(TAG, "wrtieStuff: version not matched");
                               // Builds {username:[{location, version,
                               // data:{controllers:[{devicename, enddevice}], floors}}]}.
                               // Containers are put into their parents before being filled, so the
                               // serialized text depends on org.json keeping the same instances
                               // that are filled afterwards.
                               JSONObject obj_name = new JSONObject();
                               JSONObject jsonObject_Data = new JSONObject();
                               JSONObject jsonObject_Controller = new JSONObject();

                               JSONArray jsonArray_username = new JSONArray();

                               JSONArray jsonArray_Controller = new JSONArray();
                               obj_name.put("username", jsonArray_username);

                               jsonObject_Controller.put("location",location);
                               jsonObject_Controller.put("version", version);


                               jsonObject_Controller.put("data", jsonObject_Data);
                               jsonArray_username.put(jsonObject_Controller);


                               jsonObject_Data.put("controllers", jsonArray_Controller);
                               JSONObject jsonObject_Floor = new JSONObject();

                               jsonObject_Floor.put("devicename", object.getString("devicename"));
                               // The element's controllers array is stored under enddevice, and
                               // its floors array is copied into data.floors as received.
                               jsonObject_Floor.put("enddevice", object.getJSONArray("controllers"));



                               jsonArray_Controller.put(jsonObject_Floor);
                               jsonObject_Data.put("floors", object.getJSONArray("floors"));

                               Log.d(TAG, "wrtieStuff: "+object.getJSONArray("floors"));



                               File file_;

                               // The refreshed document goes to a separate "new"+macid file so the
                               // current file can still be read by deleteJson, which compares
                               // against it and then gives the new file the macid name.
                               file_ = readWrite.getFile(this.context,"new"+macid);

                               if (readWrite.writeJsonFile(file_, obj_name.toString())) {
                                   Log.d(TAG, "wrtieStuff: file written json");
                                   // Runs only when the write reports success.
                                   deleteJson(macid,"new"+macid);
                               } else {
                                   Log.e(TAG, "wrtieStuff: file not written particular");
                               }

                           }
                        }

                    }else {
                        Log.d(TAG, "wrtieStuff: file  not exists");
                        // Same document shape as the refresh branch, but written straight to the
                        // macid file because there is no older copy to reconcile.
                        JSONObject obj_name = new JSONObject();
                        JSONObject jsonObject_Data = new JSONObject();
                        JSONObject jsonObject_Controller = new JSONObject();

                        JSONArray jsonArray_username = new JSONArray();

                        JSONArray jsonArray_Controller = new JSONArray();
                        obj_name.put("username", jsonArray_username);

                        jsonObject_Controller.put("location",location);
                        jsonObject_Controller.put("version", version);


                        jsonObject_Controller.put("data", jsonObject_Data);
                        jsonArray_username.put(jsonObject_Controller);


                        jsonObject_Data.put("controllers", jsonArray_Controller);
                        JSONObject jsonObject_Floor = new JSONObject();

                        jsonObject_Floor.put("devicename", object.getString("devicename"));
                        jsonObject_Floor.put("enddevice", object.getJSONArray("controllers"));



                        jsonArray_Controller.put(jsonObject_Floor);
                        jsonObject_Data.put("floors", object.getJSONArray("floors"));



                        File file_;

                        file_ = readWrite.getFile(this.context,macid);

                        if (readWrite.writeJsonFile(file_, obj_name.toString())) {
                            Log.d(TAG, "wrtieStuff: file written json");
                            // Merges the just-written per-device document into final.json, or
                            // seeds final.json with it when final.json does not exist yet.
                            writeFinalJson(this.context,macid);
                        } else {
                            Log.e(TAG, "wrtieStuff: file not written particular");
                        }
                    }

                }else {
                    Log.d(TAG, "wrtieStuff: folder  not exists");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Only reports through the log whether final.json is present; it reads and writes nothing.
     */
    private  void writeFinalJson(Context context){
        if(readWrite.isFilePresent(context,File_name)){
            Log.d(TAG, "wrtieFinalJson: final json exists");

        }else {
            Log.e(TAG, "wrtieFinalJson: final json not exists");
        }
    }

    /**
     * Merges the per-device document stored as compareFileName + ".json" into final.json in memory
     * and re-creates final.json after each change. Only the device file's first username entry is
     * merged. It is matched to a final.json entry by location, then its first controller by
     * devicename, then each floor by floorname, each room by roomname and each endpoint by id.
     * Matched endpoints and controllers are replaced; unmatched controllers, rooms, floors,
     * endpoints and locations are appended.
     */
    private void  writeFinalJson(Context context, String compareFileName){
        // compareFileName arrives without the extension; readAll is given the full name.
        String compareJson = readWrite.readAll(context,compareFileName+".json");
        try {
            JSONObject compareObject = new JSONObject(compareJson);
            // When final.json is missing, the device document becomes final.json unchanged, in the
            // else branch at the end.
            if (readWrite.isFilePresent(context,File_name)){
                Log.d(TAG, "wrtieFinalJson: final json exists");

                // read is a static ReadWrite call; a null result skips the merge entirely and
                // leaves final.json as it was.
                String jsonString = ReadWrite.read(context, File_name);


                if (jsonString != null) {
                    JSONObject obj = new JSONObject(jsonString);

                    Log.d(TAG, "onResponse: opening final.json");
                    System.out.println(obj.length());

                    JSONArray user = compareObject.getJSONArray("username");
                    JSONArray finalclient = obj.getJSONArray("username");

                    // Only index 0 of the device's username array is used; any further entries in
                    // that file are not merged.
                    JSONObject newConstructor = user.getJSONObject(0);
                    System.out.println(finalclient.length());

                    // finalclient is the array held inside obj, so each put below changes what is
                    // later serialized through returnFinalObj.
                    for (int i = 0; i < finalclient.length(); i++) {

                        System.out.println(finalclient.getJSONObject(i));
                        JSONObject finalJsonObject = finalclient.getJSONObject(i);
                        System.out.println(finalJsonObject);

                        System.out.println(finalJsonObject.getString("location"));

                        // Locations are compared as strings. A match merges into this entry; a
                        // mismatch on the last stored entry appends the whole device entry.
                        if (finalJsonObject.getString("location").equals(newConstructor.getString("location"))) {
                            System.out.println("location matched");

                            // data.controllers must exist on both sides; a missing key throws, and
                            // creates already made in this call stay on disk.
                            JSONArray newController = newConstructor.getJSONObject("data").getJSONArray("controllers");
                            JSONArray finalController = finalJsonObject.getJSONObject("data").getJSONArray("controllers");
                            // Only the first incoming controller takes part in the merge.
                            JSONObject contoler = newController.getJSONObject(0);
                            // A matching devicename is replaced in place without a write. The
                            // write happens when the last stored controller's devicename differs
                            // and the incoming controller is appended. The append adds one to the
                            // length, so the next pass visits the appended controller, matches its
                            // own devicename and the loop then ends.
                            if (finalController.length() != 0) {
                                for (int c =0;c<finalController.length();c++){
                                    JSONObject obj2 = finalController.getJSONObject(c);
                                    if (obj2.getString("devicename").equals(contoler.getString("devicename"))){


                                        System.out.println(obj2.getString("devicename"));
                                        finalController.put(c,contoler);

                                    }else if (c == finalController.length()-1) {
                                        System.out.println("device not matched");
                                        finalController.put(contoler);

                                        JSONObject returnFinalObj = new JSONObject();


                                        // returnFinalObj wraps the live finalclient array, so the
                                        // written text includes every change made so far in this
                                        // call.
                                        returnFinalObj.put("username", finalclient);




                                        System.out.println(returnFinalObj.toString());




                                        readWrite.create(context,returnFinalObj.toString(),this.File_name);
                                    }
                                }
                            } else {
                                // With no stored controllers, put at index 0 on the empty array
                                // makes the incoming controller the only entry.
                                finalController.put(0,contoler);

                                JSONObject returnFinalObj = new JSONObject();


                                returnFinalObj.put("username", finalclient);




                                System.out.println(returnFinalObj.toString());




                                readWrite.create(context,returnFinalObj.toString(),this.File_name);
                            }
                            if (finalJsonObject.length()==0){
                                finalController.put(contoler);

                                JSONObject returnFinalObj = new JSONObject();


                                returnFinalObj.put("username", finalclient);




                                System.out.println(returnFinalObj.toString());




                                readWrite.create(context,returnFinalObj.toString(),this.File_name);
                            }




                            // Floors are merged whatever happened in the controller step.
                            JSONArray newFloors = newConstructor.getJSONObject("data").getJSONArray("floors");
                            JSONArray finalFloor = finalJsonObject.getJSONObject("data").getJSONArray("floors");



                            for (int j = 0; j < newFloors.length(); j++) {

                                JSONObject newfloorObject = newFloors.getJSONObject(j);

                                String floorName = newfloorObject.getString("floorname");
                                // startTime2 and endTime2 are read back to back, so this log shows
                                // a near-zero figure, for example 0 ms after the integer division
                                // by 1000000.
                                long startTime2 = System.nanoTime();
                                long endTime2 = System.nanoTime();
                                long duration2 = (endTime2 - startTime2);
                                Log.e(TAG, "onResponse: for search " + duration2 / 1000000 + "mS\n");




                                // An empty stored floor list takes the incoming floor directly.
                                // continue moves to the next incoming floor, which then sees a
                                // non-empty list and goes through the name search.
                                if (finalFloor.length() == 0) {
                                    finalFloor.put(newfloorObject);
                                    JSONObject returnFinalObj = new JSONObject();
                                    returnFinalObj.put("username", finalclient);
                                    readWrite.create(context,returnFinalObj.toString(),this.File_name);
                                    continue;
                                }
                                // startTime3 marks the start of the floor search; the time logged
                                // on a name match covers the floors scanned before it.
                                long startTime3 = System.nanoTime();
                                for (int k = 0; k < finalFloor.length(); k++) {

                                    JSONObject finalfloorObject = finalFloor.getJSONObject(k);
                                    String oldFloorName = finalfloorObject.getString("floorname");

                                    System.out.println("new" + floorName + "old floor" + oldFloorName);



                                    //room declaration

                                    JSONArray newRoom = newfloorObject.getJSONArray("rooms");

                                    // rooms is read from both floors before the names are
                                    // compared, so every stored floor scanned must have a rooms
                                    // array or the merge throws.
                                    JSONArray oldRooms = finalfloorObject.getJSONArray("rooms");




                                    // Floor names are compared as strings. mCreate_new_json stores
                                    // floorname as an int, and getString returns its text form, so
                                    // floor 1 matches "1".
                                    if (floorName.equals(oldFloorName)) {
                                        System.out.println("matched");
                                        long endTime3 = System.nanoTime();
                                        long duration3 = (endTime3 - startTime3);
                                        Log.e(TAG, "onResponse: for loop " + duration3 / 1000000 + "mS\n");


                                        for (int j1 = 0; j1 < newRoom.length(); j1++) {
                                            JSONObject newRoomsobject = newRoom.getJSONObject(j1);


                                            String newRoomName = newRoomsobject.getString("roomname");


                                            for (int k1 = 0; k1 < oldRooms.length(); k1++) {

                                                JSONObject oldRoomObj = oldRooms.getJSONObject(k1);



                                                String oldRoomName = oldRoomObj.getString("roomname");
                                                System.out.println("old" + k1 + "..new .." + oldRoomName);

                                                System.out.println("new" + newRoomName + "-->" + newRoom.length() + "old room" + oldRoomName);

                                                // The first stored room with the same name receives
                                                // the incoming room's endpoints; the break after the
                                                // endpoint loop ends the room search.
                                                if (newRoomName.equals(oldRoomName)) {
                                                    System.out.println("room matched" + oldRoomName);

                                                    // endpoints must exist in both the incoming and the
                                                    // stored room.
                                                    JSONArray endpoints = newRoomsobject.getJSONArray("endpoints");


                                                    JSONArray finalendpoint = oldRoomObj.getJSONArray("endpoints");
                                                    System.out.println(endpoints.length());

                                                    for (int y = 0; y < endpoints.length(); y++) {



                                                        JSONObject finaljsonobj = endpoints.getJSONObject(y);


                                                        // Each incoming endpoint is looked up by id. A match
                                                        // replaces the stored endpoint at that index; no
                                                        // match by the last stored endpoint appends it. Both
                                                        // paths write final.json and break, which also keeps
                                                        // the loop from revisiting an appended endpoint.
                                                        for (int x = 0; x < finalendpoint.length(); x++) {


                                                            JSONObject finalJSONOBJ = finalendpoint.getJSONObject(x);
                                                            if (finaljsonobj.getString("id").equals(finalJSONOBJ.getString("id"))) {


                                                                finalendpoint.put(x, finaljsonobj);


                                                                JSONObject returnFinalObj = new JSONObject();


                                                                returnFinalObj.put("username", finalclient);


                                                                // The local status shadows the field; its value is
                                                                // only printed.
                                                                boolean status = readWrite.create(context, returnFinalObj.toString(), File_name);
                                                                System.out.println("" + status + y + " " + "matched id");




                                                                break;

                                                            } else if (x == finalendpoint.length() - 1) {
                                                                System.out.println(finaljsonobj.getString("id"));
                                                                finalendpoint.put(finaljsonobj);



                                                                JSONObject returnFinalObj = new JSONObject();


                                                                returnFinalObj.put("username", finalclient);




                                                                boolean status = readWrite.create(context,returnFinalObj.toString(),this.File_name);
                                                                System.out.println("not matched" + status + y);

                                                                break;
                                                            }
                                                        }
                                                    }

                                                    break;




                                                } else if (k1 == oldRooms.length() - 1) {
                                                    // No stored room had this name, so the incoming room
                                                    // is appended whole, endpoints included; break stops
                                                    // the scan before it reaches the appended room.
                                                    System.out.println("room not matched" + newRoomsobject);
                                                    oldRooms.put(newRoomsobject);


                                                    JSONObject returnFinalObj = new JSONObject();


                                                    returnFinalObj.put("username", finalclient);




                                                    readWrite.create(context,returnFinalObj.toString(),this.File_name);
                                                    break;
                                                }
                                            }
                                        }




                                        // A matched floor ends the search for this incoming floor.
                                        break;
                                    } else if (k == finalFloor.length() - 1) {

                                        // Reached only when no stored floor had the name; break
                                        // prevents the loop from visiting the appended floor,
                                        // whose name would now match.
                                        finalFloor.put(newfloorObject);

                                        JSONObject returnFinalObj = new JSONObject();


                                        returnFinalObj.put("username", finalclient);
                                        System.out.println("floor not matched"+returnFinalObj);




                                        readWrite.create(context,returnFinalObj.toString(),this.File_name);

                                        break;
                                    }
                                }

                            }




                        } else {

                            // The append waits until every stored location has been compared.
                            // break is needed because the appended entry would otherwise be
                            // visited next and merged into itself.
                            if (i == finalclient.length() - 1) {
                                finalclient.put(newConstructor);

                                JSONObject returnFinalObj = new JSONObject();


                                returnFinalObj.put("username", finalclient);

                                readWrite.create(context,returnFinalObj.toString(),this.File_name);
                                break;
                            }
                        }
                    }


                }

            }else {
                Log.e(TAG, "wrtieFinalJson: final json not exists" );
                // Seeds final.json with the device document exactly as stored, holding one
                // username entry.
                readWrite.create(context,compareObject.toString(),this.File_name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles final.json when a device document is replaced. compareFileName names the current
     * per-device file and newfileName the refreshed one written by wrtieStuff. The method removes
     * from final.json the controllers whose devicename equals the current file's first controller,
     * looks up the current file's floors, rooms and endpoint ids against final.json, and merges
     * the refreshed file through writeFinalJson(Context, String). It then deletes the current file
     * and renames the refreshed file to take its name.
     */
    private  void deleteJson(String compareFileName, String newfileName){

        // Read before any file is moved, while the current device document is still under its own
        // name.
        String compareJson = readWrite.readAll(this.context,compareFileName+".json");
        // Lookup tables built from final.json below, mapping floor name to a room table and room
        // name to an endpoint-id table; only keys are consulted later.
        HashMap<String, HashMap> floorMap = new HashMap<>();
        HashMap<String, HashMap> roomMap = new HashMap<>();
        HashMap<String, String> endpointMap = new HashMap<>();


        try {

            JSONObject compareObject = new JSONObject(compareJson);
            if (readWrite.isFilePresent(context,File_name)){
                Log.d(TAG, "wrtieFinalJson: final json exists");



                String jsonString = ReadWrite.read(context, File_name);

                if (jsonString != null) {
                    JSONObject obj = new JSONObject(jsonString);

                    Log.d(TAG, "onResponse: opening final.json");
                    System.out.println(obj.length());

                    JSONArray user = compareObject.getJSONArray("username");
                    JSONArray finalclient = obj.getJSONArray("username");

                    // Here newConstructor is the current, older device entry, not the refreshed
                    // one.
                    JSONObject newConstructor = user.getJSONObject(0);
                    System.out.println(finalclient.length());

                    for (int i = 0; i<finalclient.length(); i++){

                        System.out.println(finalclient.getJSONObject(i));
                        JSONObject finalJsonObject = finalclient.getJSONObject(i);
                        System.out.println(finalJsonObject);

                        System.out.println(finalJsonObject.getString("location"));

                        // Only a final.json entry at the same location is examined.
                        if (finalJsonObject.getString("location").equals(newConstructor.getString("location"))){
                            System.out.println("location matched");
                            JSONArray newController = newConstructor.getJSONObject("data").getJSONArray("controllers");
                            JSONArray finalController = finalJsonObject.getJSONObject("data").getJSONArray("controllers");
                            // Only the current file's first controller is searched for in
                            // final.json.
                            JSONObject contoler = newController.getJSONObject(0);
                            for (int c =0;c<finalController.length();c++){
                                JSONObject obj2 = finalController.getJSONObject(c);
                                if (obj2.getString("devicename").equals(contoler.getString("devicename"))){


                                    System.out.println(obj2.getString("devicename"));
                                    // Removal shifts later controllers down by one index, and
                                    // final.json is re-created after each removal.
                                    finalController.remove(c);
                                    JSONObject returnFinalObj = new JSONObject();


                                    returnFinalObj.put("username", finalclient);




                                    System.out.println(returnFinalObj.toString());




                                    readWrite.create(this.context,returnFinalObj.toString(),this.File_name);



                                }else {
                                    System.out.println("device not matched");
                                }
                            }


                            //iterate json
                            JSONArray final_json = finalJsonObject.getJSONObject("data").getJSONArray("floors");
                            JSONArray new_json = newConstructor.getJSONObject("data").getJSONArray("floors");
                            // Walks final.json's floors, rooms and endpoints for this location to
                            // fill the lookup tables.
                            for (int f =0;f< final_json.length();f++){

                                JSONObject floorObject = final_json.getJSONObject(f);
                                for (int r=0;r<floorObject.getJSONArray("rooms").length();r++){
                                    JSONObject roomObject = floorObject.getJSONArray("rooms").getJSONObject(r);

                                    for (int e=0;e<roomObject.getJSONArray("endpoints").length();e++){
                                        // Only the endpoint id matters; the stored value is a
                                        // fixed placeholder and containsKey is the only lookup
                                        // made.
                                        endpointMap.put(roomObject.getJSONArray("endpoints").getJSONObject(e).getString("id"),"a");

                                    }

                                    roomMap.put(roomObject.getString("roomname"),endpointMap);
                                }

                                String floorName = floorObject.getString("floorname");
                                Log.d(TAG, "deleteJson: "+floorName);

                                floorMap.put(floorName,roomMap);

                            }


                            ////delete json

                            for (int f1 =0;f1< new_json.length();f1++){
                                // Walks the current file's floors and checks each against the
                                // tables built from final.json.
                                JSONObject floorObject1 = new_json.getJSONObject(f1);
                                String floor_name = floorObject1.getString("floorname");
                                JSONArray roomArray = floorObject1.getJSONArray("rooms");
                                // A floor also present in final.json is examined; the break after
                                // it ends the scan of the current file's floors.
                                if (floorMap.containsKey(floor_name)){
                                    System.out.println("matched");
                                    HashMap<String, HashMap> tempRoomMap = floorMap.get(floor_name);
                                    for (int r1 =0; r1<roomArray.length();r1++){

                                        JSONObject roomObject = roomArray.getJSONObject(r1);
                                        String roomName = roomObject.getString("roomname");
                                        System.out.println("old" + r1 + "..new .." + roomName);
                                        // Rooms absent from the tables are skipped; the break
                                        // after the first matching room ends the room scan for
                                        // this floor.
                                        if (tempRoomMap!=null&&tempRoomMap.containsKey(roomName)){
                                            System.out.println("room matched" + roomName);

                                            JSONArray endpointArray = roomObject.getJSONArray("endpoints");
                                            HashMap<String,String> tempendpoiontMap = tempRoomMap.get(roomName);

                                            for (int endJ = 0;endJ<endpointArray.length();endJ++){
                                                JSONObject endObject = endpointArray.getJSONObject(endJ);



                                                if (tempendpoiontMap!=null&&tempendpoiontMap.containsKey(endObject.getString("id"))){
                                                    // remove acts on the parsed endpoint array of the
                                                    // current file, held in memory by compareObject.
                                                    endpointArray.remove(endJ);



                                                }else {
                                                    System.out.println("do nothing");
                                                }
                                            }
                                            break;

                                        }else {
                                            System.out.println("room not matched" );

                                        }

                                    }
                                    break;

                                }else {
                                    System.out.println("floor not matched");
                                }
                            }

                        }
                    }

                    // The refreshed file is merged under its "new"-prefixed name before the rename
                    // below, because writeFinalJson reads it by that name.
                    writeFinalJson(this.context,newfileName);





                    // Per-device files are addressed here as the Json folder under the app's
                    // internal files directory; the delete and rename go through java.io.File
                    // instead of ReadWrite.
                    String direct_path = context.getFilesDir().getAbsolutePath() + File.separator + "Json";
                    Log.d(TAG, "deleteJson: "+compareFileName+"---"+direct_path);





                    // The current file is deleted first so its name is free for the rename.
                    if (readWrite.isFileExists(this.context,compareFileName)){

                        // The path is compareFileName plus EXT, the same name readAll used above.
                        File file = new File(direct_path, compareFileName + EXT);
                        boolean deleted = file.delete();
                        Log.w("Delete Check","File deleted: "+direct_path+"/myFile "+deleted);

                    }else {
                        Log.d(TAG, "deleteJson: file not present"+compareFileName);
                    }

                    // These steps run only when final.json existed and read non-null; otherwise
                    // the "new"-prefixed file stays beside the current one.
                    File from      = new File(direct_path, newfileName+ EXT);
                    File to        = new File(direct_path, compareFileName+ EXT);
                    // A failed rename is only printed; the caller gets no signal.
                    if(from.renameTo(to))
                        System.out.println("File renamed successfully" + newfileName+"---"+compareFileName);
                    else
                        System.out.println("Failed to rename file");



                }

            }else {
                Log.e(TAG, "wrtieFinalJson: final json not exists" );

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Parses jsonString and discards the result; a parse failure is only printed, and "success" is
     * returned in every case.
     */
    public  String cloud_Start_Write(Context context, String jsonString){

        JSONObject jsonObject1 = null;
        try{
            jsonObject1 =new JSONObject(jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }




        return "success";
    }

    /**
     * Wraps the given object as the only entry of a username array and writes it to the file
     * getDynamicFile picks for file_name; the write result is not checked.
     */
    private void write_new_json(JSONObject jsonObject, String file_name){
        File file_;
        JSONArray userArray = null;
        file_ = readWrite.getDynamicFile(this.context,file_name);
        userArray =  new JSONArray();

        JSONObject root = new JSONObject();
        try {
            root.put("username",userArray);
            JSONObject  userObject = jsonObject;
            userArray.put(userObject);
            readWrite.writeJsonFile(file_ , root.toString());

            Log.i(TAG, "write_new_json: "+root.toString());


        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Refreshes one per-device document from the given JSON text and then rebuilds final.json from
     * every file readWrite.allfiles returns. The path argument is parsed directly as a JSON
     * object. The device document is rewritten when no stored copy exists or the stored first
     * entry has a different version. Returns "error" on a JSONException or an interrupted sleep
     * and "success" otherwise, including when the Json folder is absent.
     */
    public String readAllJson(Context context,String path){


        JSONObject jsonObject = null;
        try {


            jsonObject = new JSONObject(path);

            // A macid that fails checkFileName ends the method with "error" before any file is
            // touched.
            String Fname = checkFileName(jsonObject.getString("macid"));
            System.out.println("file name server" + Fname);


            if (readWrite.isFolderPresent(context, "Json")) {

                System.out.println("folder exists");
                File file_;
                JSONObject obj_name = null;
                JSONObject jsonObject_Data = null;
                JSONArray jsonArray_username = null;

                JSONObject jsonObject_Controller =null;
                JSONArray jsonArray_Controller=null;


                // The bare macid goes to isFileExists, while readAll receives the name with .json.
                if (readWrite.isFileExists(context, Fname)) {
                    Log.d(TAG, "onResponse: file exists");
                    String version_json = readWrite.readAll(context, Fname + ".json");
                    JSONObject version_jsonobject = new JSONObject(version_json);
                    JSONArray jsonArray_model = version_jsonobject.getJSONArray("username");
                    // Only version is compared here, not location. Equal versions leave the stored
                    // document as it is, but final.json is still rebuilt below.
                    if (jsonObject.getString("version").equals(jsonArray_model.getJSONObject(0).getString("version"))) {
                        System.out.println("version matched");

                    } else {
                        Log.d(TAG, "onResponse: version not matched");
                        obj_name = new JSONObject();
                        jsonObject_Data = new JSONObject();
                        jsonObject_Controller =new JSONObject();

                        jsonArray_username = new JSONArray();

                        jsonArray_Controller =new JSONArray();
                        obj_name.put("username", jsonArray_username);

                        // location and version are copied with get, so their JSON types are kept
                        // as received.
                        jsonObject_Controller.put("location", jsonObject.get("location"));
                        jsonObject_Controller.put("version", jsonObject.get("version"));


                        jsonObject_Controller.put("data", jsonObject_Data);
                        jsonArray_username.put(jsonObject_Controller);


                        jsonObject_Data.put("controllers", jsonArray_Controller);
                        JSONObject jsonObject_Floor = new JSONObject();

                        jsonObject_Floor.put("devicename", jsonObject.getString("devicename"));
                        jsonObject_Floor.put("enddevice", jsonObject.getJSONArray("controllers"));



                        jsonArray_Controller.put(jsonObject_Floor);
                        jsonObject_Data.put("floors", jsonObject.getJSONArray("floors"));



                        // The rebuilt document overwrites the stored per-device file; the write
                        // result is not checked.
                        file_ = readWrite.getFile(context, Fname);


                        readWrite.writeJsonFile(file_, obj_name.toString());
                    }
                } else {


                    Log.d(TAG, "onResponse: file not found");
                    obj_name = new JSONObject();
                    jsonObject_Data = new JSONObject();
                    jsonObject_Controller =new JSONObject();

                    jsonArray_username = new JSONArray();

                    jsonArray_Controller =new JSONArray();
                    obj_name.put("username", jsonArray_username);

                    jsonObject_Controller.put("location", jsonObject.get("location"));
                    jsonObject_Controller.put("version", jsonObject.get("version"));


                    jsonObject_Controller.put("data", jsonObject_Data);
                    jsonArray_username.put(jsonObject_Controller);


                    jsonObject_Data.put("controllers", jsonArray_Controller);
                    JSONObject jsonObject_Floor = new JSONObject();

                    jsonObject_Floor.put("devicename", jsonObject.getString("devicename"));
                    jsonObject_Floor.put("enddevice", jsonObject.getJSONArray("controllers"));



                    jsonArray_Controller.put(jsonObject_Floor);
                    jsonObject_Data.put("floors", jsonObject.getJSONArray("floors"));



                    file_ = readWrite.getFile(context, Fname);


                    // A device seen for the first time gets the same document shape, written to a
                    // new file.
                    readWrite.writeJsonFile(file_, obj_name.toString());


                }

                // final.json is removed from the files directory root before the rebuild, so the
                // first file in the loop can seed it and the rest merge into it.
                if (readWrite.isFilePresent(context,File_name)){
                    String direct_path = context.getFilesDir().getAbsolutePath();




                    boolean deleted = new File(direct_path, File_name).delete();
                    Log.w("Delete Check","File deleted: "+direct_path+"/myFile "+deleted);
                }



                JSONObject user1 = null;



                // A 10 ms pause; an interrupt ends the method with "error".
                Thread.sleep(10);


                File[] dir = null;


                // Each listed file is read by name and must parse as a JSON object; otherwise the
                // rebuild stops with "error" after the files already merged.
                dir = readWrite.allfiles(context);

                // Files are merged in the order allfiles returns them, so that order decides which
                // file's entry seeds each location in final.json.
                for ( int i=0;i<dir.length;i++){
                    File item = dir[i];
                    System.out.println(item.getName());
                    String  json_file_ = readWrite.readAll(context,item.getName());
                    System.out.println(json_file_);

                    user1 = new JSONObject(json_file_);



                    // When final.json is absent, as after the delete above, the else branch
                    // creates it from user1; later files take the merge path.
                    if (readWrite.isFilePresent(context, File_name)){
                        System.out.println("file count" + i);



                        String jsonString = ReadWrite.read(context, File_name);


                        if (jsonString != null) {
                            JSONObject obj = new JSONObject(jsonString);

                            Log.d(TAG, "onResponse: opening final.json");
                            System.out.println(obj.length());

                            // Only the first username entry of each file is merged.
                            JSONArray user = user1.getJSONArray("username");
                            JSONArray finalclient = obj.getJSONArray("username");

                            JSONObject newConstructor = user.getJSONObject(0);
                            System.out.println(finalclient.length());

                            for (int i2 = 0; i2 < finalclient.length(); i2++) {

                                System.out.println(finalclient.getJSONObject(i2));
                                JSONObject finalJsonObject = finalclient.getJSONObject(i2);
                                System.out.println(finalJsonObject);

                                System.out.println(finalJsonObject.getString("location"));

                                // A stored entry at the same location receives this file's
                                // controller and floors; otherwise the entry is appended once all
                                // locations have been compared.
                                if (finalJsonObject.getString("location").equals(newConstructor.getString("location"))) {
                                    System.out.println("location matched");

                                    JSONArray newController = newConstructor.getJSONObject("data").getJSONArray("controllers");
                                    JSONArray finalController = finalJsonObject.getJSONObject("data").getJSONArray("controllers");
                                    JSONObject contoler = newController.getJSONObject(0);
                                    // Unlike writeFinalJson(Context, String), a matching
                                    // devicename keeps the stored controller; only a controller
                                    // with a new devicename is appended, at the last stored index.
                                    for (int c =0;c<finalController.length();c++){
                                        JSONObject obj2 = finalController.getJSONObject(c);
                                        if (obj2.getString("devicename").equals(contoler.getString("devicename"))){


                                            System.out.println(obj2.getString("devicename"));



                                        }else if (c == finalController.length()-1) {
                                            System.out.println("device not matched");
                                            finalController.put(contoler);

                                            JSONObject returnFinalObj = new JSONObject();


                                            returnFinalObj.put("username", finalclient);




                                            System.out.println(returnFinalObj.toString());




                                            readWrite.create(context,returnFinalObj.toString(),File_name);
                                        }
                                    }




                                    JSONArray newFloors = newConstructor.getJSONObject("data").getJSONArray("floors");
                                    JSONArray finalFloor = finalJsonObject.getJSONObject("data").getJSONArray("floors");



                                    // Each incoming floor is looked up by name among the stored
                                    // floors, then its rooms by name and their endpoints by id.
                                    for (int j = 0; j < newFloors.length(); j++) {

                                        JSONObject newfloorObject = newFloors.getJSONObject(j);

                                        String floorName = newfloorObject.getString("floorname");
                                        long startTime2 = System.nanoTime();
                                        long endTime2 = System.nanoTime();
                                        long duration2 = (endTime2 - startTime2);
                                        Log.e(TAG, "onResponse: for search " + duration2 / 1000000 + "mS\n");




                                        long startTime3 = System.nanoTime();
                                        for (int k = 0; k < finalFloor.length(); k++) {

                                            JSONObject finalfloorObject = finalFloor.getJSONObject(k);
                                            String oldFloorName = finalfloorObject.getString("floorname");

                                            System.out.println("new" + floorName + "old floor" + oldFloorName);



                                            //room declaration

                                            JSONArray newRoom = newfloorObject.getJSONArray("rooms");

                                            JSONArray oldRooms = finalfloorObject.getJSONArray("rooms");




                                            if (floorName.equals(oldFloorName)) {
                                                System.out.println("matched");
                                                long endTime3 = System.nanoTime();
                                                long duration3 = (endTime3 - startTime3);
                                                Log.e(TAG, "onResponse: for loop " + duration3 / 1000000 + "mS\n");


                                                for (int j1 = 0; j1 < newRoom.length(); j1++) {
                                                    JSONObject newRoomsobject = newRoom.getJSONObject(j1);


                                                    String newRoomName = newRoomsobject.getString("roomname");


                                                    for (int k1 = 0; k1 < oldRooms.length(); k1++) {

                                                        JSONObject oldRoomObj = oldRooms.getJSONObject(k1);



                                                        String oldRoomName = oldRoomObj.getString("roomname");
                                                        System.out.println("old" + k1 + "..new .." + oldRoomName);

                                                        System.out.println("new" + newRoomName + "-->" + newRoom.length() + "old room" + oldRoomName);

                                                        // The first stored room with the same name receives
                                                        // this room's endpoints; the break after the
                                                        // endpoint loop ends the room search.
                                                        if (newRoomName.equals(oldRoomName)) {
                                                            System.out.println("room matched" + oldRoomName);

                                                            JSONArray endpoints = newRoomsobject.getJSONArray("endpoints");


                                                            JSONArray finalendpoint = oldRoomObj.getJSONArray("endpoints");
                                                            System.out.println(endpoints.length());

                                                            for (int y = 0; y < endpoints.length(); y++) {



                                                                JSONObject finaljsonobj = endpoints.getJSONObject(y);


                                                                for (int x = 0; x < finalendpoint.length(); x++) {


                                                                    JSONObject finalJSONOBJ = finalendpoint.getJSONObject(x);
                                                                    // A matching id is replaced by the incoming
                                                                    // endpoint, so for an id present in several files
                                                                    // the file processed last supplies the stored value.
                                                                    if (finaljsonobj.getString("id").equals(finalJSONOBJ.getString("id"))) {


                                                                        finalendpoint.put(x, finaljsonobj);


                                                                        JSONObject returnFinalObj = new JSONObject();


                                                                        returnFinalObj.put("username", finalclient);


                                                                        boolean status = readWrite.create(context, returnFinalObj.toString(), File_name);
                                                                        System.out.println("" + status + y + " " + "matched id");




                                                                        break;

                                                                    } else if (x == finalendpoint.length() - 1) {
                                                                        System.out.println(finaljsonobj.getString("id"));
                                                                        // No stored endpoint had this id by the last index,
                                                                        // so it is appended, written, and the break keeps
                                                                        // the loop from visiting it.
                                                                        finalendpoint.put(finaljsonobj);



                                                                        JSONObject returnFinalObj = new JSONObject();


                                                                        returnFinalObj.put("username", finalclient);




                                                                        boolean status = readWrite.create(context,returnFinalObj.toString(),File_name);
                                                                        System.out.println("not matched" + status + y);

                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            break;




                                                        } else if (k1 == oldRooms.length() - 1) {
                                                            System.out.println("room not matched" + newRoomsobject);
                                                            // A room name not found among the stored rooms is
                                                            // appended with all its endpoints.
                                                            oldRooms.put(newRoomsobject);


                                                            JSONObject returnFinalObj = new JSONObject();


                                                            returnFinalObj.put("username", finalclient);




                                                            readWrite.create(context,returnFinalObj.toString(),File_name);
                                                            break;
                                                        }
                                                    }
                                                }




                                                break;
                                            } else if (k == finalFloor.length() - 1) {

                                                // A floor name not found among the stored floors is
                                                // appended with all its rooms.
                                                finalFloor.put(newfloorObject);

                                                JSONObject returnFinalObj = new JSONObject();


                                                returnFinalObj.put("username", finalclient);
                                                System.out.println("floor not matched"+returnFinalObj);




                                                readWrite.create(context,returnFinalObj.toString(),File_name);

                                                break;
                                            }
                                        }

                                    }




                                } else {

                                    // Same append-once-then-break rule for an unmatched location
                                    // as in writeFinalJson(Context, String).
                                    if (i2 == finalclient.length() - 1) {
                                        finalclient.put(newConstructor);

                                        JSONObject returnFinalObj = new JSONObject();


                                        returnFinalObj.put("username", finalclient);

                                        readWrite.create(context,returnFinalObj.toString(),File_name);
                                        break;
                                    }
                                }
                            }


                        } else {
                            // A final.json that reads as null is replaced by the current file's
                            // document.
                            readWrite.create(context,user1.toString(),File_name);
                        }


                    }else {



                        Log.d(TAG, "onResponse: writing to final.json");

                        // The first file read seeds final.json with its whole document.
                        readWrite.create(context,user1.toString(),File_name);



                    }

                }


            }else {
                // Nothing is written or rebuilt when the Json folder is missing, and "success" is
                // still returned.
                System.out.println("not exsits");
            }





        }catch (JSONException | InterruptedException e){
            e.printStackTrace();
            return "error";

        }

        return "success";
    }

    /**
     * Decides whether an appliances document needs processing by comparing its _rev with the
     * stored per-device copy. Returns "new data" when the revisions differ, the result of
     * mCreate_new_json when no copy exists, and "error" on any JSONException. Otherwise it returns
     * "succes" in this exact spelling, including for an empty stored file or a missing Json
     * folder.
     */
    public String checkVersion(Context context, String path){
        Log.i(TAG, "checkVersion: ");

        JSONObject jsonObject = null;
        JSONObject jsonObject_masterTable = null;
        try {


            jsonObject = new JSONObject(path);
            jsonObject_masterTable = jsonObject.getJSONObject("appliances");
            String Fname = checkFileName(jsonObject_masterTable.getString("macid"));
            // The value is discarded; the call only makes a missing devicename fail here with a
            // JSONException and an "error" result.
            jsonObject_masterTable.getString("devicename");
            System.out.println("file name server" + Fname);


            if (readWrite.isFolderPresent(context, "Json")) {


                if (readWrite.isFileExists(context, Fname)) {
                    System.out.println("file  exists");
                    String version_json = readWrite.readAll(context, Fname + ".json");
                    // A null or empty stored text skips the comparison and ends in "succes".
                    if (version_json != null && version_json.length() > 0) {
                        JSONObject version_jsonobject = new JSONObject(version_json);
                        JSONArray jsonArray_model = version_jsonobject.getJSONArray("username");
                        // _rev sits in username[0] of the stored copy. Example: incoming "3"
                        // against stored "2" returns "new data", and this method changes no file.
                        if (!jsonObject_masterTable.getString("_rev").equals(jsonArray_model.getJSONObject(0).getString("_rev"))) {
                            return "new data";
                        }
                    }

                }else {

                    // A device with no stored copy is converted right away, and the conversion's
                    // result string is returned.
                    return mCreate_new_json(jsonObject_masterTable, Fname);
                }
            } else {
                System.out.println("folder not exists");
                Log.e(TAG, "startWrite: folder not exists");
            }




        }catch (JSONException e){
            e.printStackTrace();
            return "error";
        }

        return "succes";
    }

    /**
     * Stores incoming JSON text given in one of three shapes: an object with appliances, an object
     * with appliances_state, or a bare device document. For both device shapes it keeps a raw copy
     * through the sampleJson file helpers. It rebuilds the per-device Json document through
     * mCreate_new_json when its _rev changed or it is missing, and returns that method's result; a
     * matching _rev returns "already update". The appliances_state shape only keeps a raw copy per
     * macid in the appliance_state folder. Other paths return "success", and a JSONException
     * returns "error".
     */
    public  String startWrite(Context context, String path){



        JSONObject jsonObject = null;
        JSONObject jsonObject_masterTable = null;
        try {
            Log.i(TAG, "startWrite: ");


                jsonObject = new JSONObject(path);

            // appliances is checked first, so an object with both appliances and appliances_state
            // takes this branch.
            if (jsonObject.has("appliances")){
                Log.i(TAG, "startWrite:  appliances");
                jsonObject_masterTable = jsonObject.getJSONObject("appliances");
                String Fname = checkFileName(jsonObject_masterTable.getString("macid"));
                System.out.println("file name server" + Fname);



                File file;
                // The raw file handle is fetched before the folder check; it is written only when
                // sampleJson exists.
                file =readWrite.getDynamicFile(context,Fname);
                if (readWrite.isFolderPresent(context,"sampleJson")){
                    Log.i(TAG, "startWrite: file"+file);

                    if (readWrite.isDynamicFileExists(context,Fname)){
                        System.out.println("file  exists inside samplejson");

                        String json_sample = readWrite.readAllJson(context,Fname+".json");
                        if (json_sample!=null&&json_sample.length()>0){
                            JSONObject jsonObject2 = new JSONObject(json_sample);
                            // The raw copy holds the appliances object itself, so _rev is read at
                            // its top level, unlike the Json copy where it sits in username[0].
                            if (jsonObject_masterTable.getString("_rev").equals(jsonObject2.getString("_rev"))){
                                Log.i(TAG, "startWrite: version matched" );
                            }else {
                                readWrite.writeJsonFile(file,jsonObject_masterTable.toString());

                            }
                        }

                    }else {
                        // A missing raw copy is written without any comparison.
                        readWrite.writeJsonFile(file,jsonObject_masterTable.toString());

                    }
                }else {
                    System.out.println("samplejson folder not exists");
                    Log.e(TAG, "startWrite: sample folder not exists");
                }




                // The Json folder step runs whether or not the sampleJson folder exists.
                if (readWrite.isFolderPresent(context, "Json")){


                    if (readWrite.isFileExists(context,Fname)){
                        System.out.println("file  exists in json folder");
                        String version_json = readWrite.readAll(context,Fname+".json");
                        // An empty stored Json copy falls through without a rebuild, and the
                        // method returns "success".
                        if (version_json!=null&&version_json.length()>0) {
                            // A stored copy that cannot be read counts as a different _rev, so it is rebuilt.
                            String storedRev = null;
                            try {
                                JSONObject version_jsonobject = new JSONObject(version_json);
                                JSONArray jsonArray_model = version_jsonobject.getJSONArray("username");
                                storedRev = jsonArray_model.getJSONObject(0).getString("_rev");
                            } catch (JSONException e) {
                                Log.e(TAG, "startWrite: stored Json copy unreadable", e);
                            }
                            // Example: incoming _rev "5" with stored "5" returns "already update"
                            // without touching the Json copy, while stored "4" goes to
                            // mCreate_new_json.
                            if (jsonObject_masterTable.getString("_rev").equals(storedRev)) {
                                Log.i(TAG, "startWrite: version matched");
                                return "already update";
                            } else {

                                return mCreate_new_json(jsonObject_masterTable,Fname);

                            }
                        }




                    }else {

                      // No Json copy yet, so the document is built from scratch.
                      return  mCreate_new_json(jsonObject_masterTable,Fname);


                    }



                }else {
                    System.out.println("folder not exists");
                    Log.e(TAG, "startWrite: folder not exists");
                }

            }else if (jsonObject.has("appliances_state")){

                Log.i(TAG, "startWrite: appliance_state");
                String MacId;

                jsonObject_masterTable = jsonObject.getJSONObject("appliances_state");

                Log.i(TAG, "startWrite: appliance_state  "+jsonObject_masterTable);


                // endpoints must be an object here; an empty one skips all writing, and the method
                // returns "success".
                JSONObject jsonObject_endpoints = jsonObject_masterTable.getJSONObject("endpoints");
                if (jsonObject_endpoints.length()>0){

                    // Only the first key the iterator yields is used to find the macid.
                    String end_point_device_id = jsonObject_endpoints.keys().next();
                    Log.i(TAG, "startWrite: "+end_point_device_id);

                    // The limit of 3 keeps everything after the second '-' in parts[2]. For a key
                    // "x-y-z-w" the parts are "x", "y" and "z-w", and "y" becomes MacId. The key
                    // must contain at least one '-' for parts[1] to exist.
                    String[] parts = end_point_device_id.split("-", 3);

                    MacId = checkFileName(parts[1]);
                    Log.i(TAG, "mac_id: "+MacId);



                    //check version in the appliance state file
                    File file;
                    // The state file is keyed by MacId inside the appliance_state folder, separate
                    // from the sampleJson and Json copies.
                    file =readWrite.getMacFile(context,MacId,"appliance_state");
                    if (readWrite.isFolderPresent(context,"appliance_state")){
                        Log.i(TAG, "startWrite: file"+file);

                        if (readWrite.isMacFileExists(context,MacId,"appliance_state")){
                            System.out.println("file  exists inside appliance_state");

                            String json_sample = readWrite.readMacJson(context,MacId+".json","appliance_state");
                            if (json_sample!=null&&json_sample.length()>0){
                                JSONObject jsonObject2 = new JSONObject(json_sample);
                                // _rev is compared at the top level of the stored state; a match
                                // leaves the file as it is.
                                if (jsonObject_masterTable.getString("_rev").equals(jsonObject2.getString("_rev"))){
                                    Log.i(TAG, "startWrite: version matched" );
                                }else {
                                    readWrite.writeJsonFile(file,jsonObject_masterTable.toString());
                                }
                            }

                        }else {
                            // A state file that does not exist yet is written without comparison.
                            readWrite.writeJsonFile(file,jsonObject_masterTable.toString());

                        }
                    }else {
                        System.out.println("appliance folder not exists");
                        Log.e(TAG, "startWrite: appliance folder not exists");
                    }


                }


            }else {
                /*

                    check version

                 */
                Log.i(TAG, "startWrite: sync global doc ");


                    Log.i(TAG, "startWrite: sync global doc "+jsonObject);

                    // In this branch the whole object is the device record, so macid, _rev and the
                    // other fields are read from its top level, and the object is passed to
                    // mCreate_new_json as received.
                    String Fname = checkFileName(jsonObject.getString("macid"));
                    System.out.println("file name server "+ Fname);


                    File file;
                    file =readWrite.getDynamicFile(context,Fname);
                    if (readWrite.isFolderPresent(context,"sampleJson")){
                        Log.i(TAG, "startWrite: file"+file);

                        if (readWrite.isDynamicFileExists(context,Fname)){
                            System.out.println("file  exists inside samplejson");

                            String json_sample = readWrite.readAllJson(context,Fname+".json");
                            if (json_sample!=null&&json_sample.length()>0){
                                JSONObject jsonObject2 = new JSONObject(json_sample);
                                // Same raw-copy rule as the appliances branch: only a differing
                                // _rev overwrites the sampleJson file.
                                if (jsonObject.getString("_rev").equals(jsonObject2.getString("_rev"))){
                                    Log.i(TAG, "startWrite: version matched" );
                                }else {
                                    readWrite.writeJsonFile(file,jsonObject.toString());
                                }
                            }

                        }else {
                            readWrite.writeJsonFile(file,jsonObject.toString());

                        }
                    }else {
                        System.out.println("samplejson folder not exists");
                        Log.e(TAG, "startWrite: sample folder not exists");
                    }




                    if (readWrite.isFolderPresent(context, "Json")){


                        if (readWrite.isFileExists(context,Fname)){
                            System.out.println("file  exists in json folder");
                            String version_json = readWrite.readAll(context,Fname+".json");
                            if (version_json!=null&&version_json.length()>0) {
                                // Unlike the appliances branch, a stored copy that fails to parse
                                // here throws, and the method returns "error".
                                JSONObject version_jsonobject = new JSONObject(version_json);
                                JSONArray jsonArray_model = version_jsonobject.getJSONArray("username");
                                if (jsonObject.getString("_rev").equals(jsonArray_model.getJSONObject(0).getString("_rev"))) {
                                    Log.i(TAG, "startWrite: version matched");
                                    return "already update";
                                } else {

                                    return mCreate_new_json(jsonObject,Fname);

                                }
                            }




                        }else {

                            // No Json copy yet, so the document is built from scratch.
                            return   mCreate_new_json(jsonObject,Fname);

                        }



                    }else {
                        System.out.println("folder not exists");
                        Log.e(TAG, "startWrite: folder not exists");
                    }
            }




        }catch (JSONException e){
            e.printStackTrace();
            return "error";
        }

        return  "success";
    }

    //check write final json
    public String writeFinalJson(){


        // Rebuilds final.json from every per-device file. The old final.json is deleted from the
        // files directory root first; then the first listed file seeds a new one, and each later
        // file is merged into it by location, controller devicename, floor, room and endpoint id.
        if (readWrite.isFilePresent(context,File_name)){
            String direct_path = context.getFilesDir().getAbsolutePath();




            boolean deleted = new File(direct_path,File_name).delete();
            Log.w(TAG,"File deleted: "+direct_path+"/myFile "+deleted);
        }

        JSONObject user1 = null;
        try {


            // An interrupt during this pause returns "error" before any file is read.
            Thread.sleep(10);


            File[] dir = null;


            dir = readWrite.allfiles(context);

            // Example with two files at the same location: the first creates final.json through
            // the else branch below, and the second finds the location, appends its controller if
            // the devicename is new, and merges its floors.
            for ( int i=0;i<dir.length;i++){
                File item = dir[i];
                System.out.println(item.getName());
                String  json_file_ = readWrite.readAll(context,item.getName());
                System.out.println(json_file_);

                // Each listed file must parse as a JSON object; otherwise the method returns
                // "error", keeping whatever final.json holds by then.
                user1 = new JSONObject(json_file_);



                if (readWrite.isFilePresent(context, File_name)){
                    System.out.println("file count" + i);



                    String jsonString = ReadWrite.read(context, File_name);


                    JSONObject obj = new JSONObject(jsonString);

                    Log.d("TAG", "onResponse: opening final.json");
                    System.out.println(obj.length());

                    JSONArray user = user1.getJSONArray("username");
                    JSONArray finalclient = obj.getJSONArray("username");

                    // Only the first username entry of each file is merged.
                    JSONObject newConstructor = user.getJSONObject(0);
                    System.out.println(finalclient.length());

                    for (int i2 = 0; i2 < finalclient.length(); i2++) {

                        System.out.println(finalclient.getJSONObject(i2));
                        JSONObject finalJsonObject = finalclient.getJSONObject(i2);
                        Log.i(TAG, "writeFinalJson: location"+finalJsonObject.getString("location"));

                        // A stored entry at the same location receives this file's controller and
                        // floors; otherwise the entry is appended once all locations have been
                        // compared.
                        if (finalJsonObject.getString("location").equals(newConstructor.getString("location"))) {
                            Log.i(TAG, "writeFinalJson: location matched");
                            JSONArray newController = newConstructor.getJSONObject("data").getJSONArray("controllers");
                            JSONArray finalController = finalJsonObject.getJSONObject("data").getJSONArray("controllers");
                            JSONObject contoler = newController.getJSONObject(0);
                            for (int c =0;c<finalController.length();c++){
                                JSONObject obj2 = finalController.getJSONObject(c);
                                // A controller whose devicename is already stored keeps the stored
                                // version; the append is decided at the last stored controller, as
                                // in readAllJson.
                                if (obj2.getString("devicename").equals(contoler.getString("devicename"))){


                                    System.out.println(obj2.getString("devicename"));




                                }else if (c == finalController.length()-1) {
                                    System.out.println("device not matched");
                                    finalController.put(contoler);

                                    JSONObject returnFinalObj = new JSONObject();


                                    returnFinalObj.put("username", finalclient);


                                    Log.i(TAG, "writeFinalJson: "+finalclient.length());

                                    System.out.println(returnFinalObj.toString());




                                    readWrite.create(context,returnFinalObj.toString(),File_name);
                                }
                            }




                            JSONArray newFloors = newConstructor.getJSONObject("data").getJSONArray("floors");
                            JSONArray finalFloor = finalJsonObject.getJSONObject("data").getJSONArray("floors");

                            // When the stored floor list is empty, all incoming floors are
                            // copied, and the break leaves the location loop for this file.
                            if (finalFloor.length()==0){


                                for (int j = 0; j < newFloors.length(); j++) {
                                    finalFloor.put(newFloors.getJSONObject(j));
                                }

                                JSONObject returnFinalObj = new JSONObject();


                                returnFinalObj.put("username", finalclient);
                                System.out.println("floor is empty"+returnFinalObj);




                                readWrite.create(context,returnFinalObj.toString(),File_name);
                                break;

                            }else {

                                // Non-empty stored floors are merged one incoming floor at a time,
                                // with the same floor, room and endpoint rules as
                                // writeFinalJson(Context, String).
                                for (int j = 0; j < newFloors.length(); j++) {

                                    JSONObject newfloorObject = newFloors.getJSONObject(j);

                                    String floorName = newfloorObject.getString("floorname");
                                    Log.i(TAG, "writeFinalJson: floor outside condition" + floorName + "old array length" + finalFloor.length());
                                    long startTime2 = System.nanoTime();
                                    long endTime2 = System.nanoTime();
                                    long duration2 = (endTime2 - startTime2);
                                    Log.e(TAG, "onResponse: for search " + duration2 / 1000000 + "mS\n");




                                    long startTime3 = System.nanoTime();
                                    // Floor names are compared as strings, so an int floorname
                                    // written by mCreate_new_json matches the same number from
                                    // another file.
                                    for (int k = 0; k < finalFloor.length(); k++) {

                                        JSONObject finalfloorObject = finalFloor.getJSONObject(k);
                                        String oldFloorName = finalfloorObject.getString("floorname");
                                        Log.i(TAG, "writeFinalJson: old floor " + oldFloorName);
                                        Log.i(TAG, "writeFinalJson: new " + floorName + "old floor " + oldFloorName);

                                        System.out.println("new" + floorName + "old floor" + oldFloorName);



                                        //room declaration

                                        JSONArray newRoom = newfloorObject.getJSONArray("rooms");

                                        JSONArray oldRooms = finalfloorObject.getJSONArray("rooms");




                                        if (floorName.equals(oldFloorName)) {
                                            long endTime3 = System.nanoTime();
                                            long duration3 = (endTime3 - startTime3);
                                            Log.e(TAG, "onResponse: for loop " + duration3 / 1000000 + "mS\n");


                                            for (int j1 = 0; j1 < newRoom.length(); j1++) {
                                                JSONObject newRoomsobject = newRoom.getJSONObject(j1);


                                                String newRoomName = newRoomsobject.getString("roomname");


                                                for (int k1 = 0; k1 < oldRooms.length(); k1++) {

                                                    JSONObject oldRoomObj = oldRooms.getJSONObject(k1);



                                                    String oldRoomName = oldRoomObj.getString("roomname");

                                                    // The first stored room with the same name receives
                                                    // this room's endpoints; the break after the
                                                    // endpoint loop ends the room search.
                                                    if (newRoomName.equals(oldRoomName)) {
                                                        System.out.println("room matched" + oldRoomName);

                                                        JSONArray endpoints = newRoomsobject.getJSONArray("endpoints");


                                                        JSONArray finalendpoint = oldRoomObj.getJSONArray("endpoints");

                                                        for (int y = 0; y < endpoints.length(); y++) {



                                                            JSONObject finaljsonobj = endpoints.getJSONObject(y);


                                                            for (int x = 0; x < finalendpoint.length(); x++) {


                                                                JSONObject finalJSONOBJ = finalendpoint.getJSONObject(x);
                                                                // A matching id is replaced by the incoming
                                                                // endpoint, so the file processed last supplies the
                                                                // stored value for an id shared between files.
                                                                if (finaljsonobj.getString("id").equals(finalJSONOBJ.getString("id"))) {


                                                                    finalendpoint.put(x, finaljsonobj);


                                                                    JSONObject returnFinalObj = new JSONObject();


                                                                    returnFinalObj.put("username", finalclient);


                                                                    // status keeps only the latest create result, used
                                                                    // for logging.
                                                                    status= readWrite.create(context, returnFinalObj.toString(), File_name);
                                                                    Log.i(TAG, "writeFinalJson: "+status);




                                                                    break;

                                                                } else if (x == finalendpoint.length() - 1) {
                                                                    System.out.println(finaljsonobj.getString("id"));
                                                                    finalendpoint.put(finaljsonobj);



                                                                    JSONObject returnFinalObj = new JSONObject();


                                                                    returnFinalObj.put("username", finalclient);




                                                                    status=readWrite.create(context,returnFinalObj.toString(),File_name);
                                                                    Log.i(TAG, "writeFinalJson: "+status);

                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        break;




                                                    } else if (k1 == oldRooms.length() - 1) {
                                                        System.out.println("room not matched" + newRoomsobject);
                                                        // A room name not found among the stored rooms is
                                                        // appended whole, and the break stops the scan
                                                        // before it reaches it.
                                                        oldRooms.put(newRoomsobject);


                                                        JSONObject returnFinalObj = new JSONObject();


                                                        returnFinalObj.put("username", finalclient);




                                                        status=readWrite.create(context,returnFinalObj.toString(),File_name);
                                                        Log.i(TAG, "writeFinalJson: "+status);
                                                        break;
                                                    }
                                                }
                                            }




                                            break;
                                        } else if (k == finalFloor.length() - 1) {

                                            // A floor name not found among the stored floors is
                                            // appended whole, and the break stops the scan before
                                            // it reaches it.
                                            finalFloor.put(newfloorObject);

                                            JSONObject returnFinalObj = new JSONObject();


                                            returnFinalObj.put("username", finalclient);
                                            Log.i(TAG, "writeFinalJson: floor not matched "+returnFinalObj);




                                            status=readWrite.create(context,returnFinalObj.toString(),File_name);
                                            Log.i(TAG, "writeFinalJson: "+status);

                                            break;
                                        }
                                    }

                                }

                            }




                        } else {
                            Log.i(TAG, "writeFinalJson: location not matched");
                            // Appended only after every stored location was compared; break keeps
                            // the loop from merging the appended entry into itself.
                            if (i2 == finalclient.length() - 1) {
                                finalclient.put(newConstructor);

                                JSONObject returnFinalObj = new JSONObject();




                                returnFinalObj.put("username", finalclient);


                                status= readWrite.create(context,returnFinalObj.toString(),File_name);
                                Log.i(TAG, "writeFinalJson: "+status);

                                break;
                            }
                        }
                    }


                }else {



                    Log.d("TAG", "onResponse: writing to final.json");

                   // The first file read seeds final.json with its whole document.
                   status= readWrite.create(context,user1.toString(),File_name);
                    Log.i(TAG, "writeFinalJson: "+status);



                }

            }



            // Reached after every listed file was handled; a failed create is only logged through
            // status, and the result is still "success".
            return "success";
        }catch (JSONException | InterruptedException e){
            e.printStackTrace();
            Log.e(TAG, "writeFinalJson: while writting into final"+e );
            return "error";

        }


    }


    /**
     * Converts a device master table into the per-device Json document and then rebuilds
     * final.json. The document has one username entry with location, version, _rev and data, which
     * holds controllers when present and floors grouped by endpoint floor and room. The file is
     * written after the controller step and again after each floor, room and endpoint is added, so
     * it grows step by step. The return value is writeFinalJson()'s result, or "error" on a
     * JSONException.
     */
    public String mCreate_new_json(JSONObject jsonObject_masterTable,String Fname){
        Log.i(TAG, "mCreate_new_json: ---recived json---");

        JSONObject obj_name = null;
        JSONObject jsonObject_Data = null;
        JSONArray jsonArray_username = null;

        JSONArray jsonArray_Controller=null;


        File file_;
        obj_name = new JSONObject();
        jsonObject_Data = new JSONObject();

        jsonArray_username = new JSONArray();
        JSONObject array_username_obj = new JSONObject();



        JSONArray floorsArray = new JSONArray();

        try {
            // Fname is checked again here, so a name with a path separator passed in by a caller
            // also ends in "error".
            file_ = readWrite.getFile(context, checkFileName(Fname));
            Log.d("TAG", "onResponse: writing to final.json");
            obj_name.put("username", jsonArray_username);
            // get keeps the source types; a missing location, version or _rev throws and returns
            // "error" before anything is written.
            array_username_obj.put("location", jsonObject_masterTable.get("location"));
            array_username_obj.put("version", jsonObject_masterTable.get("version"));
            array_username_obj.put("_rev", jsonObject_masterTable.get("_rev"));
            array_username_obj.put("data", jsonObject_Data);
            // floorsArray is attached empty now and filled below; each later write serializes the
            // whole tree.
            jsonObject_Data.put("floors",floorsArray);
            jsonArray_username.put(array_username_obj);

            // Without controllers, data holds only floors, and the file is first written when a
            // floor is added.
            if (jsonObject_masterTable.has("controllers")){
                // The input controllers object is changed in place: devicename and macid from the
                // master table are added to it before it becomes the only element of
                // data.controllers.
                JSONObject json_controller =  jsonObject_masterTable.getJSONObject("controllers");
                json_controller.keys();
                json_controller.put("devicename", jsonObject_masterTable.getString("devicename"));
                json_controller.put("macid", jsonObject_masterTable.get("macid"));
                jsonArray_Controller=  new JSONArray();
                jsonArray_Controller.put(json_controller);
                jsonObject_Data.put("controllers",jsonArray_Controller);
                obj_name.put("username",jsonArray_username);
                status = readWrite.writeJsonFile(file_,obj_name.toString());
            }




            HashMap<String, JsonModel> hashMap = new HashMap<>();

            HashMap<String, JSONObject> hashMap_endpoint = new HashMap<>();
            // Each endpoint value that is a JSON object becomes a JsonModel keyed by its endpoint
            // key; values of other types are skipped.
            if (jsonObject_masterTable.has("endpoints")){
                JSONObject json = jsonObject_masterTable.getJSONObject("endpoints");

                Iterator<String> iter = json.keys();
                JsonModel jobj;

                while (iter.hasNext()) {
                    String key = iter.next();

                    System.out.println("-----" + key + "-----");
                    Object objectArray = json.get(key);
                    if (objectArray instanceof JSONObject) {
                        JSONObject json_object = json.getJSONObject(key);
                        // Endpoints on floor -1 get a blank name, roomname or type replaced by the
                        // text "null"; other floors keep the trimmed values as they are.
                        if (json_object.getInt("floor")==-1){
                            Log.i(TAG, "mCreate_new_json: floor no is -1");
                            String namenew = json_object.getString("name").trim();
                            int getfloor = json_object.getInt("floor");
                            String roomname = json_object.getString("roomname").trim();
                            String manufacturer = json_object.getString("manufacturer").trim();
                            String model = json_object.getString("model").trim();
                            String endpoint_type = json_object.getString("type").trim();
                            String owner = json_object.getString("owner").trim();
                            // permissions must be readable as an int, and floor likewise;
                            // otherwise the whole conversion returns "error".
                            int permission = json_object.getInt("permissions");
                            if (namenew.trim().equals("")) {
                                namenew = "null";
                            }
                            if (roomname.trim().equals("")) {
                                roomname = "null";
                            }
                            if (endpoint_type.trim().equals("")) {
                                endpoint_type = "null";
                            }
                            String master = json_object.getString("master").trim();
                            JSONArray array = json_object.getJSONArray("capabilities");
                            String appliancename = jsonObject_masterTable.getString("devicename").trim();
                            String macid = jsonObject_masterTable.getString("macid").trim();
                            // controller_id is read from the master table for every endpoint, so a
                            // missing controller_id fails the whole conversion.
                            String controller_id = jsonObject_masterTable.getString("controller_id").trim();
                            // The JsonModel constructor is chosen by the first field present, in
                            // the order functions, url, properties; with none of them the shorter
                            // constructor is used. Only the functions case on floor -1 trims the
                            // key.
                            if (json_object.has("functions")) {

                                JSONArray functions = json_object.getJSONArray("functions");
                                jobj = new JsonModel(key.trim(), namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,functions,controller_id);
                                hashMap.put(key, jobj);

                            } else if (json_object.has("url")) {

                                String url = json_object.getString("url").trim();
                                Log.i(TAG, "mCreate_new_json: "+url);
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id,url);
                                hashMap.put(key, jobj);

                            } else if (json_object.has("properties")){
                                JSONObject properties = json_object.getJSONObject("properties");
                                Log.i(TAG, "mCreate_new_json: properties"+properties.toString());
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id,properties);
                                hashMap.put(key, jobj);
                            }else {
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id);
                                hashMap.put(key, jobj);
                            }

                            hashMap_endpoint.put(key, json_object);
                        }else {
                            System.out.println("-----" +json_object.getString("roomname")+ "-----" +json_object.getString("floor"));
                            String namenew = json_object.getString("name").trim();
                            int getfloor = json_object.getInt("floor");
                            String roomname = json_object.getString("roomname").trim();
                            String manufacturer = json_object.getString("manufacturer").trim();
                            String model = json_object.getString("model").trim();
                            String endpoint_type = json_object.getString("type").trim();
                            String owner = json_object.getString("owner").trim();
                            int permission = json_object.getInt("permissions");
                            String master = json_object.getString("master").trim();
                            JSONArray array = json_object.getJSONArray("capabilities");
                            String appliancename = jsonObject_masterTable.getString("devicename").trim();
                            String macid = jsonObject_masterTable.getString("macid").trim();
                            String controller_id = jsonObject_masterTable.getString("controller_id").trim();
                            if (json_object.has("functions")) {

                                JSONArray functions = json_object.getJSONArray("functions");
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,functions,controller_id);
                                hashMap.put(key, jobj);

                            } else if (json_object.has("url")) {

                                String url = json_object.getString("url").trim();
                                Log.i(TAG, "mCreate_new_json: "+url);
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id,url);
                                hashMap.put(key, jobj);

                            } else if (json_object.has("properties")){
                                JSONObject properties = json_object.getJSONObject("properties");
                                Log.i(TAG, "mCreate_new_json: properties"+properties.toString());
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id,properties);
                                hashMap.put(key, jobj);
                            }  else {
                                jobj = new JsonModel(key, namenew, getfloor, roomname, manufacturer, model, endpoint_type, owner, master, array, appliancename, macid, permission,controller_id);
                                hashMap.put(key, jobj);
                            }

                            hashMap_endpoint.put(key, json_object);
                        }





                    }
                }
                // unique_floorlist and unique_roomlist stop a floor or room from being added
                // twice; the room list is cleared for each floor, so equal room names on different
                // floors each get their own entry.
                ArrayList<Integer> unique_floorlist = new ArrayList<>();
                ArrayList<String> unique_roomlist = new ArrayList<>();
                // set floors
                for (String key:hashMap.keySet()){
                    System.out.println(key+"hash romm key"+hashMap.get(key));
                    JsonModel j6 = hashMap.get(key);
                    if (j6!=null){
                        System.out.println(j6.getFloor());
                        JSONObject floorNamesObject = new JSONObject();
                        if (!unique_floorlist.contains(j6.getFloor())){
                            JSONObject collectionobj = new JSONObject();
                            JSONArray rooms = new JSONArray();
                            int key_floor = j6.getFloor();
                            System.out.println("floor size not zero"+j6.getFloor());
                            unique_floorlist.add(j6.getFloor());
                            // floorname is stored as the int floor number.
                            floorNamesObject.put("floorname",j6.getFloor());
                            floorNamesObject.put("rooms",rooms);
                            floorsArray.put(floorNamesObject);
                            obj_name.put("username",jsonArray_username);
                            System.out.println("new Json"+collectionobj.toString());
                            // Written before the floor's rooms are filled; the later writes
                            // replace this content with the fuller tree.
                            status=readWrite.writeJsonFile(file_,obj_name.toString());
                            Log.i(TAG, "mCreate_new_json: writing floor into file"+status);
                            unique_roomlist.clear();

                            // A second pass over all endpoints collects the rooms of key_floor,
                            // and a third pass below collects the endpoints of each new room.
                            for (String key2:hashMap.keySet()){
                                JsonModel j7 = hashMap.get(key2);
                                if (j7!=null){
                                    if (key_floor==j7.getFloor()){
                                        if (!unique_roomlist.contains(j7.getRoomname())){
                                            String roomname = j7.getRoomname() ;
                                            JSONObject jsonObject_room = new JSONObject();
                                            JSONArray jsonArray_endpoint = new JSONArray();

                                            unique_roomlist.add(j7.getRoomname());
                                            jsonObject_room.put("roomname",j7.getRoomname());
                                            jsonObject_room.put("endpoints",jsonArray_endpoint);
                                            rooms.put(jsonObject_room);
                                            obj_name.put("username",jsonArray_username);
                                            System.out.println("new Json"+collectionobj.toString());
                                            status=readWrite.writeJsonFile(file_,obj_name.toString());
                                            Log.i(TAG, "mCreate_new_json: writing room into file"+status);
                                            for (String key3 : hashMap.keySet()) {
                                                JsonModel jobj_room = hashMap.get(key3);
                                                if (jobj_room!=null){
                                                    // An endpoint joins a room only when both roomname
                                                    // and floor match, so a room name reused on another
                                                    // floor keeps a separate endpoint list.
                                                    if (roomname.equals(jobj_room.getRoomname())){
                                                        if (key_floor==jobj_room.getFloor()){
                                                            // json is the local that held the input endpoints
                                                            // object; the key loop has finished, so it is reused
                                                            // for each output endpoint record.
                                                            json = new JSONObject();
                                                            json.put("id",jobj_room.getId());
                                                            json.put("roomname",jobj_room.getRoomname());
                                                            json.put("floor", jobj_room.getFloor());
                                                            json.put("manufacturer",jobj_room.getManufacturer());
                                                            json.put("master",jobj_room.getMaster());
                                                            json.put("owner",jobj_room.getOwner());
                                                            json.put("name",jobj_room.getName());
                                                            json.put("model",jobj_room.getModel());
                                                            json.put("permissions",jobj_room.getPermissions());
                                                            json.put("type",jobj_room.getType());
                                                            json.put("capabilities",jobj_room.getCapabilities());
                                                            json.put("macid",jobj_room.getMac_id());
                                                            json.put("devicename",jobj_room.getDevice_name());
                                                            json.put("functions",jobj_room.getFunctions());
                                                            json.put("url",jobj_room.getUrl());
                                                            json.put("properties",jobj_room.getPropertiesModel());
                                                            json.put("controller_id",jobj_room.getController_id());

                                                            jsonArray_endpoint.put(json);
                                                            obj_name.put("username",jsonArray_username);
                                                            System.out.println("new Json"+collectionobj.toString());
                                                            // Each endpoint added rewrites the whole file;
                                                            // status keeps only the latest result.
                                                            status=readWrite.writeJsonFile(file_,obj_name.toString());
                                                            Log.i(TAG, "mCreate_new_json: writing endpoints into file"+status);

                                                        }

                                                    }
                                                }
                                            }
                                        }else {
                                            System.out.println("do nothing");
                                        }
                                    }
                                }
                            }
                        }else {
                            System.out.println("don nothing");
                        }
                    }
                }






            }



        } catch (JSONException e) {
            e.printStackTrace();

            Log.e(TAG, "mCreate_new_json: while json parsing"+e);
            return "error";

        }

        // final.json is rebuilt from all per-device files after this document is written, and that
        // result string becomes this method's result.
        return writeFinalJson();
    }

    /**
     * Guards file names built from a macid. A name containing '/' or '\' or equal to "." or ".."
     * throws JSONException, which the callers' JSONException handlers turn into their error path;
     * any other name is returned unchanged. For example "ab12" passes and "a/b" throws.
     */
    private static String checkFileName(String name) throws JSONException {
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.equals(".") || name.equals("..")) {
            throw new JSONException("Invalid file name: " + name);
        }
        return name;
    }


}
