/*
 * Exercises DatabaseHandler on Robolectric's SQLite. The first test stores one controller row and
 * finds it by location and in the full list. The second opens two databases: "devicemanager.db",
 * which must be created and then opened before its IR brand, model and protocol lookups, and
 * "devices", which answers a Z-Wave model's protocol query.
 */
package com.privelor.auramaster.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.privelor.auramaster.network.GlobalVariables;
import com.privelor.auramaster.newModel.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHandlerTest {

    @Test
    public void controllerAddedAsMdnsDoesIsFoundByLocation() {
        // The same constructor serves both databases; the name picks which one, here "devices".
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), "devices", null, GlobalVariables.DATABASE_VERSION);
        // the row MDNSActivity writes for a controller that answered cluster/get_details
        db.add(new DeviceData("127.0.0.1", "static", "aa:bb", 0, "cc:dd", "", "", "Home", "sub-1", "5", "7", 0, "1"));

        // The lookup matches on the location field ("Home"); an unknown location gives null, not
        // an exception.
        DeviceData found = db.getIP_Loc("Home");
        assertEquals("127.0.0.1", found.getIp());
        assertNull(db.getIP_Loc("Office"));
        ArrayList<DeviceData> all = db.get_all();
        assertEquals(1, all.size());
        assertEquals("aa:bb", all.get(0).getWmac());
        db.close();
    }

    @Test
    public void irTablesComeFromTheAssetAndZwaveModelsFromTheDevicesDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHandler devices = new DatabaseHandler(app, "devices", null, GlobalVariables.DATABASE_VERSION);
        DatabaseHandler manager = new DatabaseHandler(app, "devicemanager.db", null, GlobalVariables.DATABASE_VERSION);
        // Opening "devices" for writing makes it exist before the manager database is set up and
        // before getProtocol queries it below.
        devices.getWritableDatabase();
        // createDataBase must run before openDataBase; the queries that follow need the opened
        // database.
        manager.createDataBase();
        manager.openDataBase();

        HashMap<String, String> brands = manager.get_brand();
        assertTrue(brands.containsValue("LG"));
        HashMap<String, String> models = manager.get_Model("1");
        assertTrue(models.containsValue("LG TV"));
        // The type id of model "1" feeds get_Protocol_Name, and the list's string form is
        // compared, so exactly one protocol is expected.
        assertEquals("[NEC]", manager.get_Protocol_Name(manager.get_TypeID("1")).toString());
        // An unknown model id yields the string "0" rather than null.
        assertEquals("0", manager.get_TypeID("999"));

        // The protocol comes back in the cursor's first column; the cursor is closed afterwards to
        // release it.
        Cursor c = devices.getProtocol("FGS-213", "Fibaro");
        assertTrue(c.moveToFirst());
        assertEquals("zwave", c.getString(0));
        c.close();
    }
}
