/*
 * Merges per-controller JSON documents into one favourite.json, keyed in turn by location,
 * controller devicename, floor name, room name and endpoint id. mCreate_new_json groups endpoint
 * models by floor and then room, writes them to a controller file through ReadWrite, and then
 * calls writeFinalJson. writeFinalJson lists the stored files, parses each one, and either seeds
 * favourite.json with it or merges it into the copy already stored. writeFavJson applies the same
 * merge to a single named file. Each merge edits the parsed favourite.json tree in place and
 * rewrites the whole file after each append and each endpoint replacement, so the readWrite helper
 * must exist before any method runs.
 */
package com.privelor.auramaster.supporting;

import android.content.Context;

import com.privelor.auramaster.newModel.JsonModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFavJson {

    /**
     * Passed to every ReadWrite call; writeFinalJson also uses it to find the app's files
     * directory.
     */
    private Context context;
    private String json;
    private static String TAG=WriteFavJson.class.getName();
    /**
     * Helper for reading, listing and writing files. Only the two-argument constructor creates it,
     * and every method below calls it.
     */
    private ReadWrite readWrite;
    /**
     * Name of the merge target. Each merge reads this file whole and writes it back whole.
     */
    private String File_name="favourite.json";
    /**
     * Appended to the name given to writeFavJson to form the source file name, e.g. "kitchen"
     * becomes "kitchen.json".
     */
    private static String EXT=".json";
    /**
     * Holds the result of the latest ReadWrite write in writeFinalJson and mCreate_new_json. It is
     * only logged, never returned.
     */
    private boolean status;

    /**
     * Sets only the context. The ReadWrite helper that each method uses is created by the
     * two-argument constructor.
     */
    public WriteFavJson(Context context) {
        this.context = context;
    }

    /**
     * Stores the context and a JSON string and creates the ReadWrite helper that all file access
     * goes through.
     */
    public WriteFavJson(Context context, String json) {
        this.context = context;
        this.json = json;
        readWrite=new ReadWrite();
    }


    /**
     * Merges one source file, filename plus ".json", into favourite.json. If favourite.json is
     * absent, the source becomes favourite.json as is. Otherwise the first "username" entry of the
     * source is matched against the stored entries by "location". Inside a matching entry,
     * controllers, floors, rooms and endpoints are then matched by name or id: a match is replaced
     * or merged, and a miss against the last stored element is appended.
     */
    private void writeFavJson(Context context,String filename){
        // Reads the whole source file. Its text must parse as a JSON object, otherwise the catch
        // below ends the method.
        final String json=readWrite.readAll(context,filename+EXT);
        try {
            JSONObject json_obj=new JSONObject(json);
            if (readWrite.isFilePresent(context,File_name)){
                android.util.Log.d(TAG, "wrtieFavJson: fav json exists");
                // Re-reads the stored document through the static read; a null result skips the
                // merge entirely.
                String jsonCurrentString = ReadWrite.read(context, File_name);
                if (jsonCurrentString!=null){
                    JSONObject current_json = new JSONObject(jsonCurrentString);
                    // creating a json array from the final json
                    android.util.Log.d(TAG, "onResponse: opening final.json");
                    System.out.println(current_json.length());
                    // Both documents keep their entries under "username". Only the first entry of
                    // the new document is merged, so any further entries in a source file are not
                    // used.
                    JSONArray jsonnewArray = json_obj.getJSONArray("username");
                    JSONArray current_model_json = current_json.getJSONArray("username");
                    JSONObject new_json=jsonnewArray.getJSONObject(0);
                    System.out.println(current_model_json.length());
                    //looping to go inside the json array of old json
                    for (int model_idx = 0;model_idx<current_model_json.length();model_idx++){
                        System.out.println(current_model_json.getJSONObject(model_idx));
                        //getting a single controller floor room json
                        JSONObject current_Json=current_model_json.getJSONObject(model_idx);
                        System.out.println(current_Json);
                        System.out.println(current_Json.getString("location"));
                        //checking if new file model is same as the old file.
                        if (current_Json.getString("location").equals(new_json.getString("location"))){
                            System.out.println("location matched");

                            //getting controller json from new and old
                            JSONArray new_controllr_json=new_json.getJSONObject("data").getJSONArray("controllers");
                            JSONArray cu_controller=current_Json.getJSONObject("data").getJSONArray("controllers");
                            // Only the first controller of the new entry takes part in the merge.
                            JSONObject new_controllr=new_controllr_json.getJSONObject(0);
                            /* here checking is old conroller json is not zero means if controller exixsts  */

                            if ( cu_controller.length() != 0) {
                                //if old controller exists looping inside the controller
                                for (int cu_cont = 0; cu_cont < cu_controller.length(); cu_cont++) {
                                    //old controller
                                    JSONObject cu_cont_json = cu_controller.getJSONObject(cu_cont);
                                    // checking the device name
                                    if (cu_cont_json.getString("devicename").equals(new_controllr.getString("devicename"))) {
                                        // matched
                                        System.out.println(cu_cont_json.getString("devicename"));
                                        //replacing the old controller with the new one
                                        cu_controller.put(cu_cont, new_controllr);

                                    } else if (cu_cont == cu_controller.length() - 1) {
                                        //not matched . adding new controller
                                        System.out.println("device not matched");
                                        // Reached when the stored controller at the last index has
                                        // a different devicename. The append makes the array one
                                        // longer, so the loop makes one more pass, finds the
                                        // appended controller equal by name, and puts it back at
                                        // the same index.
                                        cu_controller.put(new_controllr);
                                        JSONObject finaljson = new JSONObject();
                                        finaljson.put("username", current_model_json);
                                        System.out.println(finaljson.toString());
                                        //writting it to the file.
                                        readWrite.create(context, finaljson.toString(), File_name);
                                    }
                                }
                            } else {

                                //if controller not exixsts inside favourite.json then  adding it.
                                cu_controller.put(0, new_controllr);

                                // With an empty stored controller list, the new controller becomes
                                // its only element and the file is rewritten at once.
                                JSONObject finaljson = new JSONObject();
                              finaljson.put("username", current_model_json);
                                System.out.println(finaljson.toString());
                                //writting it to the file.
                                readWrite.create(context, finaljson.toString(), File_name);
                            }

                            //checking if the old json entry is empty
                            if (current_Json.length() == 0){
                                //adding the new controller to the old entry and writing favourite json
                                cu_controller.put(new_controllr);

                                JSONObject finaljson = new JSONObject();
                                finaljson.put("username", current_model_json);
                                System.out.println(finaljson.toString());
                                //writting it to the file.
                                readWrite.create(context, finaljson.toString(), File_name);
                            }

                            //getting new floor array from the json.
                            JSONArray cu_floor = new_json.getJSONObject("data").getJSONArray("floors");
                            // Both floor arrays are live parts of their parsed trees, so appending
                            // to old_floor changes current_model_json directly.
                            JSONArray old_floor=current_Json.getJSONObject("data").getJSONArray("floors");
                            // loop inside the floor json
                            for (int b = 0; b<cu_floor.length(); b++) {
                            //getting new floors json from array.
                                JSONObject new_fl = cu_floor.getJSONObject(b);
                            //getting new floor name.
                                String new_floor_name = new_fl.getString("floorname");
                                // duration is read right after it is set, so this log shows only
                                // the gap between the two calls, which is normally 0 mS.
                                long duration= System.nanoTime();
                                android.util.Log.e(TAG, "onResponse: for search "+(System.nanoTime() - duration)/1000000+"mS\n");
                                // duration1 is read when a floor matches, giving the milliseconds
                                // spent scanning stored floors up to that match.
                                long duration1 = System.nanoTime();

                            // loop to search for new floor name in old file
                            for (int d = 0;d<old_floor.length();d++){
                                //getting old floor json from array
                                JSONObject old_fl=old_floor.getJSONObject(d);
                                //getting old floor name from json
                                String old_floor_name=old_fl.getString("floorname");

                                System.out.println("new"+new_floor_name+"old floor"+old_floor_name);

                                // getting array of new room and old room
                                JSONArray cu_room=new_fl.getJSONArray("rooms");
                                // Room arrays are fetched before the names are compared, so every
                                // stored floor must have a "rooms" array, even one that never
                                // matches; a missing array throws.
                                JSONArray old_room=old_fl.getJSONArray("rooms");

                                //checking if that floor name in index b is matches with any old file floor name.
                                if (new_floor_name.equals(old_floor_name)){
                                    //if matches that part goes here.
                                    System.out.println("matched");
                                    // Floor names match exactly, case included. Once they match,
                                    // each new room is searched among this floor's stored rooms.
                                    android.util.Log.e(TAG, "onResponse: for loop "+(System.nanoTime() - duration1)/1000000+"mS\n");

                                    // now new for loop to also search for room inside the floor
                                    for (int k =0;k<cu_room.length();k++){
                                        // basically looping second time inside old floor with same new floor json

                                        //getiing single room json from new file
                                        JSONObject new_ro=cu_room.getJSONObject(k);

                                        // getting new room name from new json file.
                                        String new_room_name=new_ro.getString("roomname");

                                        // looping for matching new room with old room
                                     for (int e=0;e<old_room.length();e++){
                                         //getting single room json from old file json.
                                         JSONObject old_ro=old_room.getJSONObject(e);
                                        //getting a single room name from old file.
                                         String old_room_name=old_ro.getString("roomname");
                                         // Rooms are matched by "roomname" only within the matched
                                         // floor, so the same room name on another floor is a
                                         // separate room.
                                         System.out.println("old"+e+"..new .."+old_room_name);
                                         System.out.println("new"+new_room_name+"-->"+cu_room.length()+"old room"+old_room_name);

                                        //now matching new file room name with old file room name.
                                         if (new_room_name.equals(old_room_name)){
                                            //now room under perticular floor is matched
                                             System.out.println("room matched"+old_room_name);

                                            //getting endpoints of new and old room in seperate json array
                                             JSONArray cu_endpoints=new_ro.getJSONArray("endpoints");
                                             // An empty stored endpoint list means the inner loop
                                             // never runs, so in this method no new endpoint is
                                             // added to such a room.
                                             JSONArray old_endpoints=old_ro.getJSONArray("endpoints");

                                        //loop inside new room endpoints.
                                             System.out.println(cu_endpoints.length());
                                         // Each new endpoint is compared by "id". A match replaces
                                         // the stored endpoint at the same index; a miss against
                                         // the last stored endpoint appends it. Example: stored
                                         // ids [1,2], new ids [2,3] gives [1,2'] and then
                                         // [1,2',3].
                                         for (int index=0;index<cu_endpoints.length();index++){
                                             //getting a single endpoint json from new room json.
                                             JSONObject new_ene=cu_endpoints.getJSONObject(index);
                                         //now loop inside old file endpoint to match new room endpoit
                                             // if matched then swap else put at last
                                             for (int ol=0;ol<old_endpoints.length();ol++){
                                                 //old endpoint json data
                                                 JSONObject old_ene=old_endpoints.getJSONObject(ol);
                                                 //matching new endpoint id with old endpoint id
                                                 if (new_ene.getString("id").equals(old_ene.getString("id"))){
                                                     //bundle matched replacing it with old endpoint
                                                     old_endpoints.put(ol,new_ene);
                                                     //creating new json file
                                                     JSONObject final_json=new JSONObject();
                                                     // inserting current model to new json tag username
                                                     final_json.put("username",current_model_json);
                                                     // writting a file
                                                     boolean created=readWrite.create(context,final_json.toString(),File_name);
                                                     // Prints the write result followed by the index of
                                                     // the new endpoint.
                                                     System.out.println(""+created+index+" matched id");

                                                     // Stops the id scan once the endpoint is replaced.
                                                     // Without this break, a differing endpoint at the
                                                     // last index would also trigger the append below.
                                                     break;
                                                 }else  if (ol==old_endpoints.length()-1){
                                                     //not matched adding bundle to the last of old endpoint
                                                     System.out.println(new_ene.getString("id"));
                                                     // The append makes the array one longer. The break
                                                     // below stops the loop before it reaches the
                                                     // appended endpoint.
                                                     old_endpoints.put(new_ene);
                                                     //creating new json file
                                                     JSONObject final_json=new JSONObject();
                                                     //adding old model to new json having tag..username
                                                    final_json.put("username",current_model_json);
                                                    // writing a file.
                                                      boolean created=readWrite.create(context,final_json.toString(),File_name);
                                                     System.out.println("not matched"+created+index);

                                                     break;
                                                 }
                                             }
                                         }
                                             // Ends the room search after the matching room is
                                             // merged, so the last-index branch below cannot also
                                             // append this room.
                                             break;
                                         } else if (e==old_room.length()-1){
                                             //new room of index k not foung in old file.adding it to old file last to old_room_array
                                             System.out.println("room not matched"+new_ro);
                                             // Appended only after every stored room name on this
                                             // floor has failed to match. An empty stored room
                                             // list skips the loop, so the room is not added.
                                             old_room.put(new_ro);
                                             //creating new json object
                                             JSONObject final_json=new JSONObject();
                                             // adding old json array to new object with tag username
                                             final_json.put("username",current_model_json);
                                             //writting a file
                                             readWrite.create(context,final_json.toString(), File_name);
                                             // The break keeps the loop from reaching the appended
                                             // room.
                                             break;
                                         }

                                     }
                                        //out of old file loop

                                    }
                                    //finished all rooms of new file don't matter matched or adding new
                                    break;
                                } else if (d==old_floor.length()-1){
                                    // new floor json not matched any old floor.adding it to the last of old_floor

                                    old_floor.put(new_fl);

                                    //creating new json
                                    JSONObject final_json=new JSONObject();
                                    //inserting current model (appended) to the new object.
                                    final_json.put("username",current_model_json);
                                    // Appended only after every stored floor name has failed to
                                    // match. An empty stored floor list skips the loop and adds
                                    // nothing here.
                                    System.out.println("floor not matched"+final_json);
                                    //writhting to a file
                                    readWrite.create(context,final_json.toString(), File_name);
                                    //break for a loop
                                    break;
                                }
                            }
                            }
                      // finish all iteration for a particular session

                        }  else if (model_idx==current_model_json.length()-1){
                            // if location not same for this session then adding to the favourite json
                            current_model_json.put(new_json);
                            //creating json object
                            JSONObject final_json=new JSONObject();
                            // inserting current model to new object having tag username
                            final_json.put("username",current_model_json);
                            //writing to a file.
                            readWrite.create(context,final_json.toString(), File_name);
                            //breaking from for loop
                            break;

                        }
                    }

                }

            }else {
                //favourite json does not exists
                android.util.Log.e(TAG, "wrtieFinalJson: fav json not exists");
                // First write: the parsed source becomes favourite.json unchanged and is the base
                // for later merges.
                readWrite.create(context,json_obj.toString(), File_name);

            }
        } catch (JSONException e) {
            // A missing key, a wrong type or malformed text ends the merge here. Writes made
            // before the failure stay in favourite.json.
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds favourite.json from every file that ReadWrite lists. The first parsed file creates
     * it when absent, and each later file is merged into it with the same matching rules as
     * writeFavJson. Returns "success" after all files, or "error" on a JSON failure or an
     * interrupted sleep. In either case, whatever was written up to that point remains.
     */
    public String writeFinalJson(){



        // When favourite.json exists, final.json is deleted from the app's files directory. The
        // result of delete, false when there is no such file, is only logged.
        if (readWrite.isFilePresent(context,File_name)){
            final String PATH = context.getFilesDir().getAbsolutePath();
            File file = new File(PATH, "final.json");
            boolean deleted = file.delete();
            android.util.Log.w(TAG, "File deleted: " + PATH + "/myFile " + deleted);
        }

        try {
            // Pauses 10 ms before listing files. An interrupt jumps to the catch and returns
            // "error".
            Thread.sleep(10);
            // Files are processed in the order allfiles returns them. Since the first one can
            // create favourite.json, that order decides which document becomes the base.
            File file_list[]=readWrite.allfiles(context);
            for (int file_idx = 0;file_idx<file_list.length;file_idx++){
                File fi=file_list[file_idx];
                System.out.println(fi.getName());
            // Each listed file is read by name and must parse as a JSON object with a "username"
            // array. Otherwise the catch returns "error" and the remaining files are skipped.
            final String json=readWrite.readAll(context,fi.getName());
            System.out.println(json);
            JSONObject json_obj=new JSONObject(json);
                // The existence check runs again for every file. Once one file has created
                // favourite.json, each later file takes the merge branch.
                if (readWrite.isFilePresent(context,File_name)){
                    System.out.println("file count"+file_idx);
                 // The stored document is read again for every file, so merges made from earlier
                 // files are part of the base.
                 String jsonCurrentString = ReadWrite.read(context, File_name);
                 JSONObject current_json = new JSONObject(jsonCurrentString);
                 // creating a json array from the final json
                  android.util.Log.d("TAG", "onResponse: opening final.json");
                  System.out.println(current_json.length());
                   JSONArray jsonnewArray = json_obj.getJSONArray("username");
                   JSONArray current_model_json = current_json.getJSONArray("username");
                   // As in writeFavJson, only the first entry of each source file is merged.
                   JSONObject new_json=jsonnewArray.getJSONObject(0);
                    System.out.println(current_model_json.length());
                    //looping to go inside the json array of old json
                    for (int model_idx = 0;model_idx<current_model_json.length();model_idx++){
                        System.out.println(current_model_json.getJSONObject(model_idx));
                        //getting a single controller floor room json
                        JSONObject current_Json=current_model_json.getJSONObject(model_idx);
                        System.out.println(current_Json);
                        System.out.println(current_Json.getString("location"));
                        //checking if new file model is same as the old file.
                        if (current_Json.getString("location").equals(new_json.getString("location"))){
                            //location matched

                            JSONArray new_controllr_json=new_json.getJSONObject("data").getJSONArray("controllers");
                            JSONArray cu_controller=current_Json.getJSONObject("data").getJSONArray("controllers");
                            // Only the first controller of the new entry is considered.
                            JSONObject new_controllr=new_controllr_json.getJSONObject(0);

                            //if old controller exists looping inside the controller
                            for (int cu_cont=0;cu_cont<cu_controller.length();cu_cont++){
                                //old controller
                                JSONObject cu_cont_json=cu_controller.getJSONObject(cu_cont);
                                // checking the device name
                                if (cu_cont_json.getString("devicename").equals(new_controllr.getString("devicename"))){
                                    // matched
                                    System.out.println(cu_cont_json.getString("devicename"));

                                }else if (cu_cont==cu_controller.length()-1){
                                    //not match . adding new controller
                                    System.out.println("device not matched");
                                    // Runs when the controller at the last index differs. The
                                    // longer array gives one more pass over the appended
                                    // controller, which then matches and is left as it is.
                                    cu_controller.put(new_controllr);
                                    JSONObject finaljson=new JSONObject();
                                    finaljson.put("username",current_model_json);
                                    System.out.println(finaljson.toString());
                                    //writting it to the file.
                                    readWrite.create(context,finaljson.toString(),File_name);
                                }
                            }


                            //getting new floor array from the json.
                            JSONArray cu_floor = new_json.getJSONObject("data").getJSONArray("floors");
                            // Both arrays belong to their parsed trees, so appending to old_floor
                            // changes what each later write serialises.
                            JSONArray old_floor=current_Json.getJSONObject("data").getJSONArray("floors");
                            // loop inside the floor json
                            for (int b = 0; b<cu_floor.length(); b++) {

                                JSONObject new_fl = cu_floor.getJSONObject(b);
                                String new_floor_name = new_fl.getString("floorname");
                               // loop to search for new floor name in old
                                long duration= System.nanoTime();
                                // duration is read right after it is set, so this log reports only
                                // the gap between the two calls.
                                android.util.Log.e(TAG, "onResponse: for search "+(System.nanoTime() - duration)/1000000+"mS\n");

                                // Start time for measuring the scan until a stored floor name
                                // matches.
                                long duration1 = System.nanoTime();
                            // Floor, room and endpoint matching follows the same rules as
                            // writeFavJson: replace or merge on a match, and append after the last
                            // stored element fails; here an empty stored floor or endpoint list
                            // also takes the new element.
                            if (old_floor.length()==0){
                                // Example: stored floors [] and new floors [F1, F2]. F1 is
                                // appended and written, and then F2 finds a list of length 1 and
                                // is compared with F1 by name.
                                old_floor.put(new_fl);
                                JSONObject final_json=new JSONObject();
                                final_json.put("username",current_model_json);
                                status=readWrite.create(context,final_json.toString(),File_name);
                                android.util.Log.i(TAG, "writeFinalJson: "+status);
                                continue;
                            }
                            // Each stored floor is compared with the current new floor. The first
                            // match merges rooms and stops the scan; failing at the last index
                            // appends the floor.
                            for (int d = 0;d<old_floor.length();d++){
                                JSONObject old_fl=old_floor.getJSONObject(d);
                                String old_floor_name=old_fl.getString("floorname");
                                System.out.println("new"+new_floor_name+"old floor"+old_floor_name);


                                JSONArray cu_room=new_fl.getJSONArray("rooms");
                                // Room arrays are fetched before the name check, so a stored floor
                                // without "rooms" throws even when its name does not match.
                                JSONArray old_room=old_fl.getJSONArray("rooms");


                                if (new_floor_name.equals(old_floor_name)){
                                    // Logs the milliseconds from duration1 to this floor match.
                                    Log.e(TAG, "onResponse: for loop "+(System.nanoTime() - duration1)/1000000+"mS\n");

                                    // Each new room on the matched floor is looked up by
                                    // "roomname" among the stored rooms of that floor.
                                    for (int k =0;k<cu_room.length();k++){
                                        JSONObject new_ro=cu_room.getJSONObject(k);

                                        String new_room_name=new_ro.getString("roomname");
                                     // An empty stored room list skips this loop, so the new room
                                     // is not added.
                                     for (int e=0;e<old_room.length();e++){
                                         JSONObject old_ro=old_room.getJSONObject(e);
                                         String old_room_name=old_ro.getString("roomname");

                                         // A room match merges endpoints by "id", and the break
                                         // below ends the room search.
                                         if (new_room_name.equals(old_room_name)){
                                            //now room is matched
                                             System.out.println("room matched"+old_room_name);
                                             JSONArray cu_endpoints=new_ro.getJSONArray("endpoints");
                                             JSONArray old_endpoints=old_ro.getJSONArray("endpoints");

                                         // Each new endpoint in turn is replaced in place,
                                         // appended, or made the first element.
                                         for (int index=0;index<cu_endpoints.length();index++){
                                             JSONObject new_ene=cu_endpoints.getJSONObject(index);
                                             // With an empty stored list, the new endpoint becomes
                                             // its only element. The next new endpoint then finds
                                             // one element and is compared by id.
                                             if (old_endpoints.length()==0){
                                                 old_endpoints.put(new_ene);
                                                 JSONObject final_json=new JSONObject();
                                                 final_json.put("username",current_model_json);
                                                 status=readWrite.create(context,final_json.toString(),File_name);
                                                 android.util.Log.i(TAG, "writeFinalJson: "+status);
                                                 continue;
                                             }
                                             for (int ol=0;ol<old_endpoints.length();ol++){
                                                 JSONObject old_ene=old_endpoints.getJSONObject(ol);
                                                 // Ids are compared as strings. Replacing at index ol
                                                 // keeps the stored order.
                                                 if (new_ene.getString("id").equals(old_ene.getString("id"))){
                                                     old_endpoints.put(ol,new_ene);
                                                     JSONObject final_json=new JSONObject();
                                                     final_json.put("username",current_model_json);
                                                     status=readWrite.create(context,final_json.toString(),File_name);
                                                     android.util.Log.i(TAG, "writeFinalJson: "+status);
                                                     // Stops the id scan so the last-index append below
                                                     // cannot also add a replaced endpoint.
                                                     break;
                                                 }else  if (ol==old_endpoints.length()-1){
                                                     System.out.println(new_ene.getString("id"));
                                                     // Reached only after all stored ids differ. The
                                                     // break that follows keeps the loop from visiting
                                                     // the appended endpoint.
                                                     old_endpoints.put(new_ene);
                                                     JSONObject final_json=new JSONObject();
                                                     final_json.put("username",current_model_json);
                                                      status=readWrite.create(context,final_json.toString(),File_name);
                                                     android.util.Log.i(TAG, "writeFinalJson: "+status);
                                                     break;
                                                 }
                                             }
                                         }
                                             // Ends the room search after the matching room has
                                             // been merged.
                                             break;
                                         } else if (e==old_room.length()-1){
                                             //adding
                                             System.out.println("room not matched"+new_ro);
                                             // Appended after the last stored room name fails to
                                             // match. The break stops the loop from visiting the
                                             // appended room.
                                             old_room.put(new_ro);
                                             JSONObject final_json=new JSONObject();
                                             final_json.put("username",current_model_json);
                                             status=readWrite.create(context,final_json.toString(),File_name);
                                             android.util.Log.i(TAG, "writeFinalJson: "+status);
                                             break;
                                         }

                                     }//internal for loop

                                    }
                                    // Leaves the floor scan once the matching floor has been
                                    // handled, so the last-index append cannot also add it.
                                    break;
                                } else if (d==old_floor.length()-1){
                                    // new floor not found in old floors, appending it

                                    old_floor.put(new_fl);
                                    // Rewrites favourite.json with the new floor added after all
                                    // stored floors failed to match; the break after it stops the
                                    // loop before the appended floor.
                                    JSONObject final_json=new JSONObject();
                                    final_json.put("username",current_model_json);
                                    System.out.println("floor not matched"+final_json);
                                    status=readWrite.create(context,final_json.toString(),File_name);
                                    android.util.Log.i(TAG, "writeFinalJson: "+status);
                                    break;
                                }
                            }
                            }
                      // finish all iteration

                        }  else if (model_idx==current_model_json.length()-1){
                            // A source whose location differs from the stored entry at the last
                            // index is appended as a new entry. The break stops the loop from
                            // visiting that appended entry, which would match its own location and
                            // merge into itself.
                            current_model_json.put(new_json);
                            JSONObject final_json=new JSONObject();

                           final_json.put("username",current_model_json);
                            status=readWrite.create(context,final_json.toString(),File_name);
                            android.util.Log.i(TAG, "writeFinalJson: "+status);
                            break;

                        }
                    }

                }else {
                      //favourite json does not exist yet
                    android.util.Log.d("TAG", "onResponse: writing to final.json");
                    // With no favourite.json yet, this file is written unchanged and becomes the
                    // base for later files.
                    status=readWrite.create(context,json_obj.toString(),File_name);
                    Log.i(TAG, "writeFinalJson: "+status);
                }
            }
            }catch (JSONException | InterruptedException e) {
                // Any JSON failure from any file, or an interrupt during the sleep, ends
                // processing of all remaining files.
                e.printStackTrace();
            android.util.Log.e(TAG, "writeFinalJson: while writting into final"+e );
            // Files handled before the failure keep their writes in favourite.json.
            return "error";
        }


    // Returned even when some create calls reported false in status.
    return "success";
    }

    /**
     * Reads the JSON-object values under "viewalldata", then groups the JsonModel entries in
     * data_model by floor and then by room into floor, room and endpoint objects. The controller
     * file named by controller_name is written after each floor, room and endpoint is added. The
     * method then returns writeFinalJson's result, which runs even when grouping throws.
     */
    public String mCreate_new_json(JSONObject vi_json,String controller_name) {

        //creating objects of json
        android.util.Log.i(TAG, "mCreate_new_json: ---recived json---");
        // Root written to the controller file. It binds "favourites" and, once a floor is added,
        // "username" to the same model_array.
        JSONObject model_json = new JSONObject();

        JSONObject finale_json = new JSONObject();

        JSONArray model_array = new JSONArray();
        JSONObject userDetails = new JSONObject();
        //getting the file of the controller
        File json_file = readWrite.getFile(context, controller_name);
        // Collects one object per distinct floor.
        JSONArray floor_array = new JSONArray();
        JSONArray room_array = new JSONArray();

        try {
            android.util.Log.d("TAG", "onResponse: writing to final.json");
            // put favourites json array into the model json object
            model_json.put("favourites",model_array);

            // Source of the three nested grouping scans below. Each level walks the full key set.
            HashMap<String,JsonModel> data_model=new HashMap<String,JsonModel>();
            // Keeps each JSON-object value of viewalldata under its original key.
            HashMap<String,JSONObject> vi_hash=new HashMap<String,JSONObject>();

            // Without "viewalldata", nothing is written here and control goes straight to
            // writeFinalJson.
            if (vi_json.has("viewalldata")){
                JSONObject vi_data=vi_json.getJSONObject("viewalldata");
                // keys() yields each top-level key of viewalldata. Values that are not JSON
                // objects are passed over.
                Iterator iter = vi_data.keys();
                while (iter.hasNext()) {
                    String key1 = (String) iter.next();
                    System.out.println("-----"+key1+"-----");

                    Object item = vi_data.get(key1);
                    if (item instanceof JSONObject) {
                        // Each item must carry text1, text2, value and imageid, plus an
                        // "endpoints" object with name, id, floor, roomname, manufacturer, model,
                        // type, owner, permissions and master. A missing or mistyped field throws
                        // JSONException, which skips the remaining keys and the grouping.
                        JSONObject vi_item=vi_data.getJSONObject(key1);
                        System.out.println("-----"+vi_item.getString("text1")+"-----"+vi_item.getString("text2"));
                        String ROOM_NAME=vi_item.getJSONObject("endpoints").getString("name");
                        String ROOM_ID=vi_item.getJSONObject("endpoints").getString("id");
                        int ROOM_FLOOR=vi_item.getJSONObject("endpoints").getInt("floor");
                        String ROOM_ROOM=vi_item.getJSONObject("endpoints").getString("roomname");
                        String ROOM_MANU=vi_item.getJSONObject("endpoints").getString("manufacturer");
                        String ROOM_MODEL=vi_item.getJSONObject("endpoints").getString("model");
                        String ROOM_TYPE=vi_item.getJSONObject("endpoints").getString("type");
                        String ROOM_OWNER=vi_item.getJSONObject("endpoints").getString("owner");
                        int ROOM_PERMISSION=vi_item.getJSONObject("endpoints").getInt("permissions");
                        String ROOM_MASTER=vi_item.getJSONObject("endpoints").getString("master");
                        int ROOM_VALUE=vi_item.getInt("value");
                        int ROOM_IC=vi_item.getInt("imageid");
                        String ROOM_TEXT1=vi_item.getString("text1");
                        String ROOM_TEXT2=vi_item.getString("text2");

                        vi_hash.put(key1,vi_item);
                    }


                }




                // Floor values already turned into floor objects. The int is boxed on both add and
                // contains, so equal floors compare equal and each floor gets one object.
                ArrayList floor=new ArrayList();
                ArrayList floor_w_o=new ArrayList();
                // Room names already built for the current floor. The list is cleared at each new
                // floor, so the same room name on two floors yields two room objects.
                ArrayList<String> room=new ArrayList<String>();
                // Example: models A (floor 1, Hall), B (floor 1, Hall) and C (floor 2, Bed),
                // visited in that order. A opens floor 1, and room Hall receives endpoints A and
                // B. B then finds floor 1 already seen. C opens floor 2 with room Bed holding C.
                // HashMap order is unspecified, so only the order of the objects can change.
                for (String name : data_model.keySet()) {

                    System.out.println(name+"hash romm key"+data_model.get(name));
                    JsonModel jsonModel = data_model.get(name);
                    if (jsonModel!=null){
                        System.out.println(jsonModel.getFloor());
                        //json object for a new floor
                        JSONObject new_bundle_json=new JSONObject();
                        // Only the first model seen on each floor starts that floor. Later models
                        // on the same floor fall to the else branch.
                        if (!floor.contains(jsonModel.getFloor())){
                            JSONObject bundle_json=new JSONObject();
                            JSONArray bu_room_array=new JSONArray();

                            // f pins the floor being built, so the inner scans compare every model
                            // against it.
                            int f=jsonModel.getFloor();
                            System.out.println("floor size not zero"+jsonModel.getFloor());
                            floor.add(jsonModel.getFloor());
                            new_bundle_json.put("floorname",jsonModel.getFloor());
                            new_bundle_json.put("rooms",bu_room_array);
                            // bu_room_array is held by reference, so rooms added later appear
                            // inside this floor object.
                            floor_array.put(new_bundle_json);
                            model_json.put("username",model_array);
                            System.out.println("new Json"+bundle_json.toString());
                            // Rewrites the controller file after the floor is added. The room and
                            // endpoint steps below write it again.
                            status=readWrite.writeJsonFile(json_file,model_json.toString());
                            android.util.Log.i(TAG, "mCreate_new_json: writing floor into file"+status);

                            room.clear();


                            // Second scan: each distinct room name on floor f becomes one room
                            // object.
                            for (String roomname : data_model.keySet()) {
                                JsonModel jsonModel1 = data_model.get(roomname);
                                if (jsonModel1!=null){
                                    if (f==jsonModel1.getFloor()){
                                        // Skips models whose room has already been built on this
                                        // floor, so each room is filled only once.
                                        if (!room.contains(jsonModel1.getRoomname())){
                                            String current_room=jsonModel1.getRoomname();
                                            //creating json object for room
                                            JSONObject bundle_room_json=new JSONObject();
                                            //creating array for endpoints

                                            JSONArray bu_endpoints_array=new JSONArray();
                                            room.add(jsonModel1.getRoomname());
                                            bundle_room_json.put("roomname",jsonModel1.getRoomname());
                                            bundle_room_json.put("endpoints",bu_endpoints_array);
                                            // bu_endpoints_array is held by reference, so
                                            // endpoints added below appear inside this room.
                                            bu_room_array.put(bundle_room_json);
                                            model_json.put("username",model_array);
                                            System.out.println("new Json"+bundle_json.toString());
                                            status=readWrite.writeJsonFile(json_file,model_json.toString());
                                            android.util.Log.i(TAG, "mCreate_new_json: writing room into file"+status);
                                            // Third scan: every model on the same floor and room
                                            // becomes one endpoint object in this room's array,
                                            // including the model that opened the room.
                                            for (String endpoint_name : data_model.keySet()) {
                                                JsonModel jsonModel2 = data_model.get(endpoint_name);
                                                if (jsonModel2!=null){
                                                    if (current_room.equals(jsonModel2.getRoomname()) && f==jsonModel2.getFloor()){
                                                        //creating json object for endpoints
                                                        JSONObject bu_endpoint_json=new JSONObject();

                                                        // Copies the model's fields into endpoint keys. Note
                                                        // that the key names differ from the getters in
                                                        // places, for example getMac_id goes to "macid".
                                                        bu_endpoint_json.put("id",jsonModel2.getId());
                                                        bu_endpoint_json.put("roomname",jsonModel2.getRoomname());
                                                        bu_endpoint_json.put("floor",jsonModel2.getFloor());
                                                        bu_endpoint_json.put("manufacturer",jsonModel2.getManufacturer());
                                                        bu_endpoint_json.put("master",jsonModel2.getMaster());
                                                        bu_endpoint_json.put("owner",jsonModel2.getOwner());
                                                        bu_endpoint_json.put("name",jsonModel2.getName());
                                                        bu_endpoint_json.put("model",jsonModel2.getModel());
                                                        bu_endpoint_json.put("permissions",jsonModel2.getPermissions());
                                                        bu_endpoint_json.put("type",jsonModel2.getType());
                                                        bu_endpoint_json.put("capabilities",jsonModel2.getCapabilities());
                                                        bu_endpoint_json.put("macid",jsonModel2.getMac_id());
                                                        bu_endpoint_json.put("devicename",jsonModel2.getDevice_name());
                                                        bu_endpoint_json.put("functions",jsonModel2.getFunctions());
                                                        bu_endpoint_json.put("url",jsonModel2.getUrl());
                                                        bu_endpoint_json.put("properties",jsonModel2.getPropertiesModel());
                                                        bu_endpoint_json.put("controller_id",jsonModel2.getController_id());

                                                        // Endpoints are appended in key-set order and
                                                        // followed by another write of the controller file.
                                                        bu_endpoints_array.put(bu_endpoint_json);
                                                        model_json.put("username",model_array);
                                                        System.out.println("new Json"+bundle_json.toString());
                                                        status=readWrite.writeJsonFile(json_file,model_json.toString());
                                                        android.util.Log.i(TAG, "mCreate_new_json: writing endpoints into file"+status);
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
            // A JSON failure stops grouping but falls through to writeFinalJson, so favourite.json
            // is still rebuilt from the files present.
            e.printStackTrace();
        }


        // The returned string is writeFinalJson's "success" or "error". JSON failures in this
        // method's own grouping do not change it.
        return writeFinalJson();
    }

}
