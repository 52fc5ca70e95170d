/*
 * Tests of SelectLocationActivity, the screen that sets the active location. The first writes a
 * final.json holding two locations, checks that Next does nothing until a row is chosen, then
 * picks the second row and expects the name in preferences and HomeActivity started. The second
 * stores one controller row whose location is Office in the app's database and picks it from the
 * location drop-down instead.
 */
package com.privelor.auramaster.addItems;

import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Choosing the active location among those of final.json. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationTest {

    @Test
    public void pickedLocationIsStoredAndTheHomeScreenOpens() throws Exception {
        // Each Robolectric test gets a new application, so its files folder starts without a
        // final.json.
        Context app = RuntimeEnvironment.getApplication();
        // final.json as the sync of two controllers leaves it
        Files.writeString(new File(app.getFilesDir(), "final.json").toPath(),
                "{\"username\":[{\"location\":\"Home\",\"data\":{}},{\"location\":\"Office\",\"data\":{}}]}");

        SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        // With no location chosen yet, Next must not start any screen.
        tap(screen.findViewById(R.id.location_next));
        assertNull(shadowOf(screen).getNextStartedActivity());

        RecyclerView list = screen.findViewById(R.id.rV_);
        // One row per element of the "username" array: Home and Office.
        assertEquals(2, list.getAdapter().getItemCount());
        // Index 1 is the second element, Office; row() waits for the list to fill and scrolls it
        // into view.
        View office = row(list, 1);
        assertEquals("Office", ((TextView) office.findViewById(R.id.location_name)).getText().toString());
        tap(office);
        tap(screen.findViewById(R.id.location_next));
        // Gives work that Next posted to the main looper the chance to run before preferences are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The same file that TestHost.prefs() opens, spelled out here.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertEquals("Office", prefs.getString("location_postion", null));
        // Along with the name, the screen is expected to raise the location_changed flag.
        assertTrue(prefs.getBoolean("location_changed", false));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void locationPickedFromTheControllersDropDownIsStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mac = "02:00:00:00:00:01";
        // One device row, so the drop-down below is expected to hold exactly one location, Office.
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", mac, 0, mac, "", "", "Office", "sub-1", "0", "0", 1, "1"));

        SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        tap(screen.findViewById(R.id.location));
        // The drop-down is shown as a popup window whose content is a ListView.
        ListView drop = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView();
        assertEquals(1, drop.getAdapter().getCount());
        assertEquals("Office", drop.getAdapter().getItem(0));
        // tapItem scrolls the row into view and checks it is seen before clicking it.
        tapItem(drop, 0);
        tap(screen.findViewById(R.id.location_next));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both routes of choosing a location store it under the same key.
        assertEquals("Office", prefs().getString("location_postion", null));
    }
}
