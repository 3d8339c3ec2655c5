/*
 * Checks the push plug-in against a real XMPP server and a RegistrationServer on a local port.
 * Each test gets a fresh device id, so its account and topics do not clash with earlier runs on
 * the shared XMPP server. The page's exec calls store settings, and startService starts
 * MessageService, which the test then creates itself. await polls while running main-looper work,
 * so callbacks posted by background threads get delivered. After each test, the service, the
 * shared XMPP connection, the activity and the registration server are all shut down.
 */
package com.plugin.mlcordova.pushmsg.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.plugin.mlcordova.pushmsg.xmpp.Config;
import com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService;
import com.plugin.mlcordova.pushmsg.xmpp.manager.XmppConnManager;
import com.plugin.mlcordova.pushmsg.xmpp.network.XMPPNetTask;
import com.raldevio.iriseandroid.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.cordova.Page;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.RegistrationServer;

/** Uses the XMPP server on 127.0.0.1:5222; starts stubs/prosody.cfg.lua there when nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class MYMsgPushTest {
    private static Process xmppServer;
    private Application app;
    private RegistrationServer registration;
    private ActivityController<MainActivity> activity;
    private ServiceController<MessageService> service;
    private Page page;
    private String account;

    private static boolean xmppListens() {
        // A successful connect means something already listens on the XMPP port; the socket is
        // closed right away.
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @BeforeClass
    public static void startXmppServer() throws Exception {
        if (xmppListens()) {
            return;
        }
        new File("/tmp/iriseandroid-prosody").mkdirs(); // data_path of stubs/prosody.cfg.lua
        // Output and errors go to target/prosody.log, which the failure message below points to.
        xmppServer = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody.cfg.lua")
                .redirectErrorStream(true).redirectOutput(new File("target/prosody.log")).start();
        // Polls up to 100 times at 200 ms, about 20 seconds, and stops early if the process exits
        // or the port opens.
        for (int i = 0; i < 100 && xmppServer.isAlive() && !xmppListens(); i++) {
            Thread.sleep(200);
        }
        assertTrue("prosody did not start: see target/prosody.log", xmppListens());
    }

    @AfterClass
    public static void stopXmppServer() throws InterruptedException {
        // Only a server started here is stopped; one that was already running is left alone.
        if (xmppServer != null) {
            xmppServer.destroy();
            xmppServer.waitFor();
        }
    }

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Created with port 0; configure reads the port actually in use through port().
        registration = new RegistrationServer(0, "127.0.0.1");
        // nanoTime makes the id, and with it the account, new for each test.
        String deviceId = "dev" + System.nanoTime();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        // Built as package name, underscore, device id, which is the key the test expects
        // registration.topics to use.
        account = app.getPackageName() + "_" + deviceId;
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        page = new Page(activity.get());
    }

    @After
    public void stopApp() {
        if (service != null) {
            service.destroy();
        }
        // XmppConnManager is a singleton that keeps its connection, so it is closed here and the
        // next test connects afresh.
        XmppConnManager.getInstance().closeConnection();
        activity.destroy();
        registration.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round first runs queued main-looper
        // work, such as XMPPNetTask's onResponse posts, and then checks again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void configure(String topics) {
        page.exec("MYMsgPush", "setPushIp", "[\"127.0.0.1\"]");
        page.exec("MYMsgPush", "setRegisterIP", "[\"127.0.0.1:" + registration.port() + "\"]");
        // Topics are joined with &&, which setTopics splits into separate topics.
        page.exec("MYMsgPush", "setTopics", "[\"" + topics + "\"]");
    }

    /** Does the phone's part: creates the MessageService that the app started. */
    private void runStartedMessageService() throws InterruptedException {
        // Waits for a recorded service start instead of checking once, because the start can come
        // after posted main-looper work has run.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the test creates the service and delivers
        // the intent with startId 1.
        service = Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void setPushIpStoresTheHostWithConfigsPort() {
        page.exec("MYMsgPush", "setPushIp", "[\"127.0.0.1\"]");
        assertEquals("127.0.0.1", MessageService.getIP(app));
        // No port was given, so the stored port is Config.msgPushPort.
        assertEquals(Config.msgPushPort, MessageService.getPORT(app));
    }

    @Test
    public void setRegisterIPStoresTheRegistrationServer() {
        page.exec("MYMsgPush", "setRegisterIP", "[\"127.0.0.1:8080\"]");
        assertEquals("127.0.0.1:8080", XMPPNetTask.getIP(app));
    }

    @Test
    public void setTopicsStoresEachTopic() {
        page.exec("MYMsgPush", "setTopics", "[\"news&&sport\"]");
        assertArrayEquals(new String[] { "news", "sport" }, MessageService.getTopics(app));
    }

    @Test
    public void emptyArgumentsGiveTheDefaultsAndUnknownActionsAreRefused() {
        // An empty host, a missing argument and a blank topic each fall back to their defaults.
        page.exec("MYMsgPush", "setPushIp", "[\"\"]");
        page.exec("MYMsgPush", "setRegisterIP", "[]");
        page.exec("MYMsgPush", "setTopics", "[\" \"]");
        assertEquals(Config.msgPushIp, MessageService.getIP(app));
        assertEquals(Config.registerIp, XMPPNetTask.getIP(app));
        assertArrayEquals(new String[] { "com.Mlink.Cordova_public" }, MessageService.getTopics(app));
        assertTrue(page.answer(page.exec("MYMsgPush", "logout", "[]")).startsWith("F07"));
    }

    @Test
    public void startServiceRegistersSubscribesLogsInAndShowsEachPush() throws Exception {
        configure("news&&sport");
        page.exec("MYMsgPush", "startService", "[]");
        runStartedMessageService();
        // On the first run, enrollment comes before subscribe, and both topics are recorded for
        // this account.
        assertEquals(Arrays.asList("/cpns/xmpp/enrollment.vc", "/cpns/xmpp/subscribe.vc"), registration.calls);
        assertEquals(Arrays.asList("news", "sport"), registration.topics.get(account));
        // Pushing waits until MessageService.con has logged in.
        await(() -> MessageService.con != null && MessageService.con.isAuthenticated());

        // The test expects push to report 1 for the sport topic that this account subscribed to.
        assertEquals(1, registration.push("sport", "{\"alert\":\"Ship arrived\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title is iRise, the text is the message's alert field, and tapping opens
        // MainActivity. The raw JSON is also saved for getPushMsg.
        assertEquals("iRise", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ship arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("{\"alert\":\"Ship arrived\"}", MessageService.getPushMsg(app));

        // Registered once: the next start only subscribes.
        page.exec("MYMsgPush", "startService", "[]");
        await(() -> registration.calls.size() == 3);
        assertEquals("/cpns/xmpp/subscribe.vc", registration.calls.get(2));
    }

    @Test
    public void startServiceWithoutTopicsDoesNothing() throws Exception {
        page.exec("MYMsgPush", "setRegisterIP", "[\"127.0.0.1:" + registration.port() + "\"]");
        page.exec("MYMsgPush", "startService", "[]");
        // There is no event to wait for, so a fixed 300 ms pause and a looper idle give any
        // background request time to show up before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registration.calls.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void logoutForgetsTheTopicsAndStopsTheService() throws Exception {
        configure("news");
        page.exec("MYMsgPush", "startService", "[]");
        runStartedMessageService();
        await(() -> MessageService.con != null && MessageService.con.isAuthenticated());

        // logoutMsgPush clears the saved topics and starts MessageService with a stop intent,
        // which the test then delivers as startId 2.
        MYMsgPush.logoutMsgPush(activity.get());
        assertNull(MessageService.getTopics(app));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), stop.getComponent().getClassName());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Handling the stop intent stops the service itself and disconnects the XMPP connection.
        assertFalse(MessageService.con.isConnected());
        // The unsubscribe request arrives asynchronously, so the test waits for it.
        await(() -> registration.calls.contains("/cpns/xmpp/unsubscribe.vc"));
        assertFalse(registration.topics.containsKey(account));
        service.destroy();
        // Set to null so stopApp does not destroy the service a second time.
        service = null;
    }

    @Test
    public void bootStartsTheServiceOnlyWithTopicsSaved() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // With no topics saved, the boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        MessageService.setTopics(app, new String[] { "news" });
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
