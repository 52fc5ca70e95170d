/*
 * Fetches a device description as JSON when the fetch button is pressed, saves it as a per-device
 * file named after its macid, and then rebuilds final.json by merging the stored files. onCreate
 * wires the buttons and one Volley queue. A click shows a blocking progress dialog and queues a
 * GET. Its success listener checks the reply, writes the device file when it is new or its version
 * differs, deletes final.json and merges the stored files back into it. The merge matches entries
 * by location, controller devicename, floorname, roomname and endpoint id, and appends anything
 * unmatched; the error listener only closes the dialog and shows an alert.
 */
package com.privelor.auramaster.Api;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privelor.auramaster.R;
import com.privelor.auramaster.network.CheckLocal;
import com.privelor.auramaster.supporting.ReadWrite;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllJsonActivity extends AppCompatActivity {
   /**
    * The reply from this endpoint must be a JSON object with macid, version, location, devicename,
    * controllers and floors; the first missing key throws, which ends the success handler in its
    * catch.
    */
   private String JSON_URL="http://192.168.0.136:3000/files";
   /**
    * Name of the merged output file. The deletion step builds its path from the literal
    * "final.json" instead of this field, so both must change together.
    */
   private String File_name = "final.json";
   Button button, read, read_all;
   /**
    * Reassigned on every fetch click, so the listeners close whichever dialog the latest click
    * opened.
    */
   ProgressDialog pd;
   /**
    * Holds the text of the most recent successful reply.
    */
   String respone_json;
   public CheckLocal checkLocal;
   private static final String TAG = AllJsonActivity.class.getSimpleName();
    /**
     * All reads and writes under app storage go through this helper.
     */
    ReadWrite readWrite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_json);
        button = findViewById(R.id.fetch);
        read = findViewById(R.id.read);
        read_all = findViewById(R.id.all_read);
        // Created before the listeners are registered, because the success listener uses it on
        // every reply.
        readWrite = new ReadWrite();

        read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //==========================================================================================================
        //======================================== json volley call ================================================
        //==========================================================================================================
        RequestQueue queue = Volley.newRequestQueue(this);

        // One queue, created once in onCreate, serves every click; each press queues a fresh
        // request and runs the whole write-and-merge again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so input stays blocked until one of the two
                // listeners closes it.
                pd=new ProgressDialog(AllJsonActivity.this);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();
                // A null request body makes Volley send this as a GET.
                final JsonObjectRequest request=new JsonObjectRequest(JSON_URL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        VolleyLog.wtf("%s", response.toString());
                        respone_json=response.toString();
                        try {

                            // macid names the per-device file; if it is missing, getString throws
                            // and control jumps straight to the catch.
                            String filerequired = response.getString("macid");
                            System.out.println("file name server"+filerequired);
                            // Accepts only a single plain name such as "dev01" and rejects "../x"
                            // or "a/b". Throwing JSONException reuses the existing catch, so
                            // nothing is written and the dialog still closes.
                            if (!isPlainFileName(filerequired)) {
                                throw new JSONException("Invalid macid: " + filerequired);
                            }
                            // The return value is discarded. The call only makes sure controllers
                            // exists and is an array, so a bad reply fails before any file is
                            // touched.
                            response.getJSONArray("controllers");
                            // Everything below runs only when the Json folder already exists;
                            // otherwise the reply is dropped and only the dialog closes.
                            if (readWrite.isFolderPresent(getApplicationContext(), "Json")) {
                                System.out.println("folder exists");
                                if (readWrite.isFileExists(getApplicationContext(), filerequired)) {
                                    Log.d(TAG, "onResponse: file exists");
                                    // The stored layout is {username:[{location, version,
                                    // data:{controllers:[{devicename, enddevice}], floors}}]}.
                                    // Only the first username entry's version is compared.
                                    String res = readWrite.readAll(getApplicationContext(), filerequired + ".json");
                                    JSONObject jo = new JSONObject(res);
                                    JSONArray username = jo.getJSONArray("username");
                                    // Versions are compared as strings, so "1.0" and "1" count as
                                    // different and cause a rewrite.
                                    if (!response.getString("version").equals(username.getJSONObject(0).getString("version"))) {
                                        Log.d(TAG, "onResponse: version not matched");
                                        // Rebuilds the device file in the layout above. Containers
                                        // are linked before they are filled, which works because
                                        // org.json keeps references, so later puts still show up
                                        // when json.toString runs.
                                        JSONObject json = new JSONObject();
                                        JSONObject location_til = new JSONObject();
                                        JSONObject data_til = new JSONObject();
                                        JSONObject controllers_til = new JSONObject();
                                        username = new JSONArray();
                                        JSONArray controllers = new JSONArray();
                                        json.put("username", username);
                                        location_til.put("location", response.get("location"));
                                        location_til.put("version", response.get("version"));
                                        location_til.put("data", data_til);
                                        username.put(location_til);
                                        data_til.put("controllers", controllers);
                                        controllers_til.put("devicename", response.getString("devicename"));
                                        // The reply's controllers array becomes the enddevice list
                                        // of one controller named by devicename.
                                        controllers_til.put("enddevice", response.getJSONArray("controllers"));
                                        controllers.put(controllers_til);
                                        data_til.put("floors", response.getJSONArray("floors"));
                                        File file = readWrite.getFile(getApplicationContext(), filerequired);
                                        // Overwrites the device file as a whole; none of its old
                                        // content is carried over.
                                        readWrite.writeJsonFile(file, json.toString());
                                    } else {
                                        // With the same version the device file is kept, but
                                        // final.json is still rebuilt below.
                                        System.out.println("version matched");
                                    }
                                } else {
                                    // First fetch for this macid: builds the same layout as the
                                    // version-mismatch branch and writes it to a new file.
                                    Log.d(TAG, "onResponse: file not found");
                                    JSONObject json = new JSONObject();
                                    JSONObject location_til = new JSONObject();
                                    JSONObject data_til = new JSONObject();
                                    JSONObject controllers_til = new JSONObject();
                                    JSONArray username = new JSONArray();
                                    JSONArray controllers = new JSONArray();
                                    json.put("username", username);
                                    location_til.put("location", response.get("location"));
                                    location_til.put("version", response.get("version"));
                                    location_til.put("data", data_til);
                                    username.put(location_til);
                                    data_til.put("controllers", controllers);
                                    controllers_til.put("devicename", response.getString("devicename"));
                                    controllers_til.put("enddevice", response.getJSONArray("controllers"));
                                    controllers.put(controllers_til);
                                    data_til.put("floors", response.getJSONArray("floors"));
                                    File file = readWrite.getFile(getApplicationContext(), filerequired);
                                    readWrite.writeJsonFile(file, json.toString());
                                }
                                // Removing final.json makes the loop below start from nothing, so
                                // the first stored file it reads is copied in unchanged by the
                                // else branch.
                                if (readWrite.isFilePresent(getApplicationContext(), File_name)) {
                                    String path = getFilesDir().getAbsolutePath();
                                    // The path is built from the literal name and the app's files
                                    // directory.
                                    File file = new File(path, "final.json");
                                    boolean deleted = file.delete();
                                    Log.w("Delete Check", "File deleted: " + path + "/myFile " + deleted);
                                }
                                // Pauses 10 ms on the calling thread; its InterruptedException is
                                // the second type the catch handles.
                                Thread.sleep(10);

                                    // merge every stored file into final.json
                                    File[] fileNames = readWrite.allfiles(getApplicationContext());
                                    // Example with stored files A then B, in the order allfiles
                                    // returns them: pass 0 finds no final.json and writes A
                                    // unchanged, and pass 1 reads that back and merges B into it.
                                    // Each merge builds on the last one because final.json is
                                    // re-read on every pass.
                                    for (int fileCount = 0; fileCount < fileNames.length; fileCount++) {
                                        File file = fileNames[fileCount];
                                        System.out.println(file.getName());
                                        String json_read_file=readWrite.readAll(getApplicationContext(), file.getName());
                                        System.out.println(json_read_file);
                                        // Every stored file must parse and carry a username array;
                                        // a failure ends the whole merge in the catch, and
                                        // final.json stays as far as it was built.
                                        JSONObject json = new JSONObject(json_read_file);
                                        if (readWrite.isFilePresent(getApplicationContext(), File_name)) {
                                            System.out.println("file count"+fileCount);
                                            // Read from disk on each pass because earlier passes
                                            // save their merge result to the file rather than
                                            // keeping it in memory.
                                            String final_read = ReadWrite.read(getApplicationContext(), File_name);
                                            JSONObject jsonObject_user = new JSONObject(final_read);
                                            Log.d(TAG, "onResponse: opening final.json");
                                            System.out.println(jsonObject_user.length());
                                            // This array is edited in place and wrapped again for
                                            // each write, so all changes within the pass build up
                                            // in it.
                                            JSONArray MyjsonArray_user = jsonObject_user.getJSONArray("username");
                                            JSONArray MyjsonArray_user_new = json.getJSONArray("username");
                                            // Only the incoming file's first username entry takes
                                            // part in the merge.
                                            JSONObject MyjsonArray_new_file = MyjsonArray_user_new.getJSONObject(0);
                                            System.out.println(MyjsonArray_user.length());
                                            // Scans the stored locations. A match merges below and
                                            // then breaks; reaching the last entry without a match
                                            // appends the whole incoming entry.
                                            for (int i = 0; i < MyjsonArray_user.length(); i++) {
                                                System.out.println(MyjsonArray_user.getJSONObject(i));
                                                JSONObject json_loop_old_file = MyjsonArray_user.getJSONObject(i);
                                                System.out.println(json_loop_old_file);
                                                System.out.println(json_loop_old_file.getString("location"));
                                                if (json_loop_old_file.getString("location").equals(MyjsonArray_new_file.getString("location"))) {
                                                    System.out.println("location matched");
                                                    JSONArray MyJsonArray_new_file_controllers = MyjsonArray_new_file.getJSONObject("data").getJSONArray("controllers");
                                                    JSONArray MyJsonArray_old_file_controllers = json_loop_old_file.getJSONObject("data").getJSONArray("controllers");
                                                    // Only the incoming file's first controller is
                                                    // compared, by devicename, against each stored
                                                    // controller.
                                                    JSONObject MyJsonObject_new_file_controllers = MyJsonArray_new_file_controllers.getJSONObject(0);
                                                    JSONObject wrapper;
                                                    // A name match breaks and leaves the list unchanged.
                                                    // A mismatch at the last index appends the new
                                                    // controller and writes final.json; the next step
                                                    // reaches that appended entry, whose name matches,
                                                    // and breaks. An empty stored list runs no step, so
                                                    // nothing is appended.
                                                    for (int j = 0; j < MyJsonArray_old_file_controllers.length(); j++) {
                                                        JSONObject MyJsonObject_old_file_controllers = MyJsonArray_old_file_controllers.getJSONObject(j);
                                                        if (MyJsonObject_old_file_controllers.getString("devicename").equals(MyJsonObject_new_file_controllers.getString("devicename"))) {
                                                            System.out.println(MyJsonObject_old_file_controllers.getString("devicename"));
                                                            break;
                                                        } else {
                                                            if (j == MyJsonArray_old_file_controllers.length() - 1) {
                                                                System.out.println("device not matched");
                                                                MyJsonArray_old_file_controllers.put(MyJsonObject_new_file_controllers);
                                                                wrapper = new JSONObject();
                                                                wrapper.put("username", MyjsonArray_user);
                                                                System.out.println(wrapper.toString());
                                                                readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                            }
                                                        }
                                                    }
                                                    // Each incoming floor is matched to a stored floor
                                                    // by floorname. A match merges its rooms; otherwise
                                                    // the floor is appended whole once the last stored
                                                    // floor is checked.
                                                    JSONArray MyJsonArray_new_file_floors = MyjsonArray_new_file.getJSONObject("data").getJSONArray("floors");
                                                    JSONArray MyJsonArray_old_file_floors = json_loop_old_file.getJSONObject("data").getJSONArray("floors");
                                                    for (int k = 0; k < MyJsonArray_new_file_floors.length(); k++) {
                                                        JSONObject MyJsonObject_new_file_floors = MyJsonArray_new_file_floors.getJSONObject(k);
                                                        String fl_name = MyJsonObject_new_file_floors.getString("floorname");
                                                        long startTime = System.nanoTime();
                                                        long endTime = System.nanoTime();
                                                        long duration = (endTime - startTime);
                                                        Log.e(TAG, "onResponse: for search " + duration / 1000000 + "mS" + "\n");
                                                        long start1Time = System.nanoTime();
                                                        for (int l = 0; l < MyJsonArray_old_file_floors.length(); l++) {
                                                            JSONObject MyJsonObject_old_file_floors = MyJsonArray_old_file_floors.getJSONObject(l);
                                                            String old_fl_name = MyJsonObject_old_file_floors.getString("floorname");
                                                            System.out.println("new" + fl_name + "old floor" + old_fl_name);
                                                            // The rooms arrays are fetched before the name
                                                            // check, for every floor pair compared, so every
                                                            // floor in both files must have rooms or a
                                                            // JSONException ends the merge.
                                                            JSONArray MyJsonArray_new_file_rooms = MyJsonObject_new_file_floors.getJSONArray("rooms");
                                                            JSONArray MyJsonArray_old_file_rooms = MyJsonObject_old_file_floors.getJSONArray("rooms");
                                                            if (fl_name.equals(old_fl_name)) {

                                                                System.out.println("matched");
                                                                long end1Time = System.nanoTime();
                                                                long duration1 = (end1Time - start1Time);
                                                                Log.e(TAG, "onResponse: for loop " + duration1 / 1000000 + "mS" + "\n");

                                                                // Each incoming room is looked up among the stored
                                                                // rooms by roomname; old_room_name is read from the
                                                                // incoming room.
                                                                for (int m = 0; m < MyJsonArray_new_file_rooms.length() ; m++) {
                                                                    JSONObject MyJsonObject_new_file_rooms = MyJsonArray_new_file_rooms.getJSONObject(m);
                                                                    String old_room_name = MyJsonObject_new_file_rooms.getString("roomname");
                                                                    for (int n = 0; n < MyJsonArray_old_file_rooms.length(); n++) {
                                                                        JSONObject MyJsonObject_old_file_rooms = MyJsonArray_old_file_rooms.getJSONObject(n);
                                                                        String old_room_name_check = MyJsonObject_old_file_rooms.getString("roomname");
                                                                        System.out.println("old" + n + ".." + "new .." + old_room_name_check);
                                                                        System.out.println("new" + old_room_name + "-->" + MyJsonArray_new_file_rooms.length() + "old room" + old_room_name_check);
                                                                        if (old_room_name.equals(old_room_name_check)) {
                                                                            System.out.println("room matched"+old_room_name_check);
                                                                            JSONArray MyJsonArray_new_file_rooms_endpoints = MyJsonObject_new_file_rooms.getJSONArray("endpoints");
                                                                            JSONArray MyJsonArray_old_file_rooms_endpoints = MyJsonObject_old_file_rooms.getJSONArray("endpoints");
                                                                            System.out.println( MyJsonArray_new_file_rooms_endpoints.length());
                                                                            // Incoming endpoints are matched to stored ones by
                                                                            // id.
                                                                            for (int o = 0; o < MyJsonArray_new_file_rooms_endpoints.length(); o++) {
                                                                                JSONObject MyJsonObject_new_file_rooms_endpoints = MyJsonArray_new_file_rooms_endpoints.getJSONObject(o);
                                                                                for (int p = 0; p < MyJsonArray_old_file_rooms_endpoints.length(); p++) {
                                                                                    JSONObject MyJsonObject_old_file_rooms_endpoints = MyJsonArray_old_file_rooms_endpoints.getJSONObject(p);
                                                                                    if (MyJsonObject_new_file_rooms_endpoints.getString("id").equals(MyJsonObject_old_file_rooms_endpoints.getString("id"))) {
                                                                                        // A matching id replaces the whole stored endpoint
                                                                                        // object at the same index, so its place in the list
                                                                                        // is kept.
                                                                                        MyJsonArray_old_file_rooms_endpoints.put(p,MyJsonObject_new_file_rooms_endpoints);
                                                                                        wrapper = new JSONObject();
                                                                                        wrapper.put("username", MyjsonArray_user);
                                                                                        // Each single change rewrites the whole final.json,
                                                                                        // so the file is current after every step, at the
                                                                                        // cost of many writes for a large merge.
                                                                                        boolean sucess = readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                                                        System.out.println(""+sucess+o+" matched id");
                                                                                        break;
                                                                                    } else {
                                                                                        // No id matched by the last stored endpoint, so the
                                                                                        // incoming one is appended; breaking here stops the
                                                                                        // scan from reaching the entry it just added.
                                                                                        if (p == MyJsonArray_old_file_rooms_endpoints.length() - 1) {
                                                                                            System.out.println(MyJsonObject_new_file_rooms_endpoints.getString("id"));
                                                                                            MyJsonArray_old_file_rooms_endpoints.put(MyJsonObject_new_file_rooms_endpoints);
                                                                                            wrapper = new JSONObject();
                                                                                            wrapper.put("username", MyjsonArray_user);
                                                                                            boolean sucess = readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                                                            System.out.println("not matched"+sucess+o);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // The matching room has been merged, so the scan of
                                                                            // stored rooms stops.
                                                                            break;
                                                                        }else{
                                                                            // The last stored room did not match, so the whole
                                                                            // incoming room, endpoints included, is appended and
                                                                            // saved.
                                                                            if (n == MyJsonArray_old_file_rooms.length()-1) {
                                                                                System.out.println("room not matched"+MyJsonObject_new_file_rooms);
                                                                                MyJsonArray_old_file_rooms.put(MyJsonObject_new_file_rooms);
                                                                                wrapper = new JSONObject();
                                                                                wrapper.put("username", MyjsonArray_user);
                                                                                readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                                                break;

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // The matching floor has been merged, so the scan of
                                                                // stored floors stops.
                                                                break;
                                                            } else {
                                                                // The last stored floor did not match, so the
                                                                // incoming floor is appended whole with all its
                                                                // rooms.
                                                                if (l == MyJsonArray_old_file_floors.length() - 1) {
                                                                    MyJsonArray_old_file_floors.put(MyJsonObject_new_file_floors);
                                                                    wrapper = new JSONObject();
                                                                    wrapper.put("username", MyjsonArray_user);
                                                                    System.out.println("floor not matched"+wrapper);
                                                                    readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                    }
                                                    // The matching location has been merged, so the scan
                                                    // of stored locations stops.
                                                    break;
                                                } else {
                                                    // Example: stored locations ["Home"] and incoming
                                                    // "Office". At i=0 the names differ and 0 is the
                                                    // last index, so the Office entry is appended,
                                                    // giving two entries.
                                                    if (i == MyjsonArray_user.length() - 1) {
                                                        MyjsonArray_user.put(MyjsonArray_new_file);
                                                        JSONObject wrapper = new JSONObject();
                                                        wrapper.put("username", MyjsonArray_user);
                                                        readWrite.create(getApplicationContext(), wrapper.toString(), File_name);
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.d(TAG, "onResponse: writing to final.json");
                                            // First pass, or a pass after final.json vanished: the
                                            // stored file is written out unchanged as the merge
                                            // base.
                                            readWrite.create(getApplicationContext(), json.toString(), File_name);
                                        }
                                    }
                            } else {
                                System.out.println("not exsits");
                            }

                        } catch (JSONException | InterruptedException e) {
                            e.printStackTrace();
                        }
                        pd.cancel();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pd.isShowing()){
                            pd.cancel();
                        }
                        // Shows Volley's error message in an alert with a close button; nothing is
                        // read or written on this path.
                        AlertDialog.Builder builder=new AlertDialog.Builder(AllJsonActivity.this);
                        builder.setIcon(android.R.drawable.stat_notify_error);
                        builder.setTitle("Error");
                        builder.setMessage(error.getMessage());
                        builder.setNegativeButton("close", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }) ;
                        builder.show();

                    }
                });


                // Queues the request; Volley calls one of the two listeners above when it
                // completes.
                queue.add(request);
            }
        });
    }

    /**
     * Accepts only one path segment. File.getName returns the part after the last separator, so
     * "a/b" yields "b" and fails the equality check. Empty, ".", ".." and names holding NUL are
     * rejected outright.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && !name.equals(".")
                && !name.equals("..")
                && name.indexOf('\0') < 0
                && name.equals(new File(name).getName());
    }

    // sentinel linear search over the first n entries
    private static String search(String[] arr, int n, String x) {
        int last = n - 1;
        if (arr[last].equals(x)) {
            return "Found";
        }
        String backup = arr[last];
        arr[last] = x;
        int i = 0;
        while (true) {
            System.out.println("array value" + i + "value" + arr[i] + "value to match" + x);
            if (arr[i].equals(x)) {
                arr[last] = backup;
                if (i < last) {
                    return "Found";
                }
                return "Not Found";
            }
            i++;
        }
    }

    private class JsonTask extends AsyncTask<String, String, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AllJsonActivity.this);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(String... params) {


            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuilder buffer = new StringBuilder();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");

                }

                return buffer.toString();


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String final_read = null;
            Gson gson = new Gson();
            final_read = ReadWrite.read(getApplicationContext(), File_name);
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


}
