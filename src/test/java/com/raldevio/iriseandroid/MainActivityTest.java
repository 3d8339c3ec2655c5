/*
 * Runs MainActivity under Robolectric to check that the tracked-order list GpsPlugin.mList is
 * loaded from the app's danhao.txt when the activity starts, and written back when it pauses.
 * Orders are added through the Page bridge helper as the web page would add them, and the saved
 * JSON is read back with Utils.readData. mList is static, so it outlives each activity. A test
 * therefore clears or nulls it before the start whose result it checks.
 */
package com.raldevio.iriseandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.raldevio.iriseandroid.tools.Utils;

import org.apache.cordova.Page;
import org.apache.cordova.gps.GpsPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRestoresTheOrderListAndPauseWritesItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file holds a JSON array of order objects under the same field names that the entries
        // of mList use. Starting the activity must turn it into exactly one entry.
        Utils.writeData(app, "danhao.txt", "[{\"oddNumber\":\"O1\",\"blNo\":\"B1\",\"templateId\":\"T1\","
                + "\"endTime\":\"E1\",\"status\":\"S1\",\"dlliCtnNo\":\"C1\",\"dlliCustomerBkNo\":\"K1\"}]");

        // setup() drives create, start and resume, so the list has been restored by the time it
        // returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, GpsPlugin.mList.size());
        assertEquals("O1", GpsPlugin.mList.get(0).oddNumber);
        assertEquals("K1", GpsPlugin.mList.get(0).dlliCustomerBkNo);
        Page page = new Page(controller.get());
        assertEquals("file:///android_asset/www/index.html", page.loadedUrl());

        // The arguments go by position: order, bill, template, end time, status, then the booking
        // number K2 and the container number C2. The file stores the last two as dlliCustomerBkNo
        // and dlliCtnNo.
        page.exec("GpsPlugin", "addOddNumbers", "[\"O2\",\"B2\",\"T2\",\"E2\",\"S2\",\"K2\",\"C2\"]");
        // Pausing is what writes the list; the new order follows the restored one, at index 1.
        controller.pause();

        JSONArray saved = new JSONArray(Utils.readData(app, "danhao.txt"));
        assertEquals(2, saved.length());
        assertEquals("O2", saved.getJSONObject(1).getString("oddNumber"));
        assertEquals("C2", saved.getJSONObject(1).getString("dlliCtnNo"));

        // Once every order is gone, the next start has none.
        GpsPlugin.mList.clear();
        // This pause writes the now-empty list, so the activity built next restores nothing.
        controller.resume().pause().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(GpsPlugin.mList.isEmpty());
    }

    @Test
    public void startWithoutASavedFileGivesAnEmptyList() {
        // With mList null and no saved file, the start must still leave an empty list rather than
        // null.
        GpsPlugin.mList = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(GpsPlugin.mList.isEmpty());
        controller.destroy();
    }
}
