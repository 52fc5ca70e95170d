package com.privelor.auramaster.supporting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's JSON files in the files directory. Names without a folder (final.json, scene.json,
 * sensors.json, cloud.json, favourite.json) sit at its top; the controllers' files
 * (&lt;mac&gt;.json) sit in the folder "Json", the sample files in "sampleJson", and other per-device
 * files (FavJson, stateJson, appliance_state) in the folder the caller names.
 */
public class ReadWrite {

    private static final String TAG = "ReadWrite";
    private static final String JSON_FOLDER = "Json";
    private static final String SAMPLE_FOLDER = "sampleJson";
    private static final String EXT = ".json";

    /** Text of filesDir/name, or null when it is absent or can't be read. */
    public static String read(Context context, String name) {
        return readFile(new File(context.getFilesDir(), name));
    }

    /** Text of Json/name (name carries its ".json"), or null. */
    public String readAll(Context context, String name) {
        return readFile(new File(folder(context, JSON_FOLDER), name));
    }

    /** Text of sampleJson/name (name carries its ".json"), or null. */
    public String readAllJson(Context context, String name) {
        return readFile(new File(folder(context, SAMPLE_FOLDER), name));
    }

    /** Text of folderName/name (name carries its ".json"), or null. */
    public String readMacJson(Context context, String name, String folderName) {
        return readFile(new File(folder(context, folderName), name));
    }

    /** Writes data as filesDir/name; true when written. */
    public boolean create(Context context, String data, String name) {
        return writeJsonFile(new File(context.getFilesDir(), name), data);
    }

    /** Writes data to file, replacing what it held; true when written. */
    public boolean writeJsonFile(File file, String data) {
        if (file == null || data == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeJsonFile: " + file + " " + e);
            return false;
        }
    }

    /** filesDir/name (name carries its extension). */
    public File getFilename(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** Json/&lt;mac&gt;.json; the folder is made when missing. */
    public File getFile(Context context, String mac) {
        return new File(makeFolder(context, JSON_FOLDER), mac + EXT);
    }

    /** sampleJson/&lt;name&gt;.json; the folder is made when missing. */
    public File getDynamicFile(Context context, String name) {
        return new File(makeFolder(context, SAMPLE_FOLDER), name + EXT);
    }

    /** folderName/&lt;name&gt;.json; the folder is made when missing. */
    public File getMacFile(Context context, String name, String folderName) {
        return new File(makeFolder(context, folderName), name + EXT);
    }

    public boolean isFilePresent(Context context, String name) {
        return new File(context.getFilesDir(), name).isFile();
    }

    public boolean isFileExists(Context context, String mac) {
        return new File(folder(context, JSON_FOLDER), mac + EXT).isFile();
    }

    public boolean isDynamicFileExists(Context context, String name) {
        return new File(folder(context, SAMPLE_FOLDER), name + EXT).isFile();
    }

    public boolean isMacFileExists(Context context, String name, String folderName) {
        return new File(folder(context, folderName), name + EXT).isFile();
    }

    /** The folder is made when missing (WriteFinalJson writes Json/&lt;mac&gt;.json only once this says true). */
    public boolean isFolderPresent(Context context, String folderName) {
        return makeFolder(context, folderName).isDirectory();
    }

    /** The files of the folder Json (the controllers' files); empty when there are none. */
    public File[] allfiles(Context context) {
        File[] files = folder(context, JSON_FOLDER).listFiles(File::isFile);
        return files != null ? files : new File[0];
    }

    /**
     * Blocking: true when a network is up and the internet probe answers 204 with an empty body
     * (connect timeout 1500 ms). Must not run on the main thread.
     */
    public static boolean isDataAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            Log.d(TAG, "No network available!");
            return false;
        }
        try {
            // the system property "auramaster.internet.probe" points the probe at another address (a test's machine)
            String probe = System.getProperty("auramaster.internet.probe", "http://clients3.google.com/generate_204");
            HttpURLConnection connection = (HttpURLConnection) (new URL(probe).openConnection());
            try {
                connection.setRequestProperty("User-Agent", "Test");
                connection.setRequestProperty("Connection", "close");
                connection.setConnectTimeout(1500);
                connection.connect();
                return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && connection.getContentLength() == 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection " + e);
            return false;
        }
    }

    private static File folder(Context context, String folderName) {
        return new File(context.getFilesDir(), folderName);
    }

    private static File makeFolder(Context context, String folderName) {
        File dir = folder(context, folderName);
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    private static String readFile(File file) {
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read: " + file + " " + e);
            return null;
        }
    }
}
