/*
 * Exercises GpsPlugin end to end under Robolectric. Calls enter through Page as the web page would
 * make them, the GPS fix and the GPS switch come from the shadowed LocationManager, and the HTTP
 * services the plug-in uses are the local CollectionServer and CellTowerServer. Before each test
 * the servers start on free ports and the plug-in's static cell-server address is pointed at the
 * tower server. The collection server's address reaches the plug-in only through setConfig. Tests
 * that need uploads create GpsService themselves from the started intent.
 */
package org.apache.cordova.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raldevio.iriseandroid.MainActivity;

import org.apache.cordova.Page;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CellTowerServer;
import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class GpsPluginTest {
    private Context app;
    private LocationManager locationManager;
    private CollectionServer platform;
    private CellTowerServer cellTowers;
    private ActivityController<MainActivity> activity;
    private ServiceController<GpsService> service;
    private Page page;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back later with port().
        platform = new CollectionServer(0);
        cellTowers = new CellTowerServer(0);
        // Gps_CellServerUrl is static, so every later cell lookup goes to the local tower server.
        GpsPlugin.Gps_CellServerUrl = "http://127.0.0.1:" + cellTowers.port() + CellTowerServer.PATH;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on by default here; a test that needs it off switches it off itself.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        page = new Page(activity.get());
    }

    @After
    public void stopApp() {
        // Only runStartedService sets this, so tests that never create the service leave it null.
        if (service != null) {
            service.destroy();
        }
        activity.destroy();
        platform.stop();
        cellTowers.stop();
    }

    private void addOrder(String order, String status) {
        // Only the order and the status vary; the other five arguments are fixed, in the plug-in's
        // positional order.
        page.exec("GpsPlugin", "addOddNumbers", "[\"" + order + "\",\"BL\",\"T1\",\"2026-12-31\",\"" + status + "\",\"BK\",\"CTN\"]");
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Does the phone's part: creates the GpsService that the plug-in started. */
    private void runStartedService() {
        // getNextStartedService pops the intent, so the plug-in must already have started the
        // service, and each start can be taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GpsService.class.getName(), intent.getComponent().getClassName());
        // create then startCommand(0, 1) runs onCreate and onStartCommand, with flags 0 and start
        // id 1.
        service = Robolectric.buildService(GpsService.class, intent).create().startCommand(0, 1);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times every 50 ms, about ten seconds, for work done on other threads,
        // then fails if the condition still doesn't hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void addOddNumbersTracksTheOrderOnceAndStartsTheService() {
        addOrder("O1", "S1");
        addOrder("O1", "S1");
        addOrder("O1", "S2");

        // A repeated order with the same status is ignored, while the same order with a new status
        // becomes a second entry, so the list holds O1/S1 and then O1/S2.
        assertEquals(2, GpsPlugin.mList.size());
        assertEquals("S2", GpsPlugin.mList.get(1).status);
        assertEquals("CTN", GpsPlugin.mList.get(1).dlliCtnNo);
        assertEquals(GpsService.class.getName(),
                shadowOf(activity.get()).getNextStartedService().getComponent().getClassName());
        // With GPS on, no dialog asks to open the settings.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One receiver for the position answers, however many calls.
        assertEquals(1, shadowOf((android.app.Application) app)
                .getReceiversForIntent(new Intent("com.cordova.hellocordova.gps.GpsService")).size());
    }

    @Test
    public void gpsSwitchedOffAsksToOpenTheLocationSettings() throws Exception {
        // With GPS off, the order must still be added, and a dialog must be posted as well.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Cordova calls plug-ins off the main thread.
        Thread bridge = new Thread(() -> addOrder("O1", "S1"));
        bridge.start();
        // join waits for the call on the other thread. The dialog it posts shows only after the
        // main looper is idled below.
        bridge.join();
        assertEquals(1, GpsPlugin.mList.size());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open the system's location settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void setConfigSendsTheNextUploadsToTheServerWithTheUser() throws Exception {
        // The user id and the collection server's host:port, without a scheme, are the second and
        // third arguments.
        page.exec("GpsPlugin", "setConfig", "[100,\"user7\",\"127.0.0.1:" + platform.port() + "\"]");
        addOrder("O1", "S1");
        // The fix is set before the service is created, and its numbers must still reach the
        // upload checked below.
        shadowOf(locationManager).simulateLocation(fix(31.25, 121.5));
        runStartedService();

        // The upload happens off the test thread, so the test polls the server's record instead of
        // checking at once.
        await(() -> !platform.uploads.isEmpty());
        JSONObject body = platform.uploads.get(0).getJSONObject("body");
        assertEquals("user7", body.getString("userId"));
        // The coordinates arrive as strings in the upload's body.
        assertEquals("31.25", body.getString("dlliLat"));
        assertEquals("121.5", body.getString("dlliLng"));
        assertEquals("O1", body.getJSONArray("oddArray").getJSONObject(0).getString("dlliOrderId"));
    }

    @Test
    public void uploadDropsExactlyTheOrdersThatTheAnswerNames() throws Exception {
        page.exec("GpsPlugin", "setConfig", "[100,\"user7\",\"127.0.0.1:" + platform.port() + "\"]");
        addOrder("O1", "S1");
        addOrder("O1", "S2");
        addOrder("O2", "S1");
        // The server will name O1 as ended, so both O1 entries, S1 and S2, must leave the list and
        // only O2 remains.
        platform.endOrder("O1");
        shadowOf(locationManager).simulateLocation(fix(31.25, 121.5));
        runStartedService();

        await(() -> GpsPlugin.mList.size() == 1);
        assertEquals("O2", GpsPlugin.mList.get(0).oddNumber);
    }

    @Test
    public void getGpsAnswersWithTheGpsFix() throws Exception {
        shadowOf(locationManager).simulateLocation(fix(31.25, 121.5));
        // A successful answer carries the longitude first and the latitude second, joined by a
        // comma.
        assertEquals("S01 s121.5,31.25", page.awaitAnswer(page.exec("GpsPlugin", "getGps", "[]")));
    }

    @Test
    public void getGpsWithoutAFixAsksTheCellTowerLocationService() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        // The operator 46000 splits into the country code "460" and the network code "00".
        // Together with LAC 4113 and cell 12345, these match the tower added below, whose 30.5,
        // 114.25 come back as longitude then latitude.
        cell.setLacAndCid(4113, 12345);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setNetworkOperator("46000");
        cellTowers.addTower("460", "00", 4113, 12345, 30.5, 114.25);

        assertEquals("S01 s114.25,30.5", page.awaitAnswer(page.exec("GpsPlugin", "getGps", "[]")));
    }

    @Test
    public void getGpsWithNeitherFixNorTowerAnswersAComma() throws Exception {
        // With neither a GPS fix nor a cell location, both halves of the answer are empty, which
        // leaves just the comma.
        assertEquals("S01 s,", page.awaitAnswer(page.exec("GpsPlugin", "getGps", "[]")));
    }
}
