/*
 * Gives tests the web page's half of the Cordova bridge. It reaches the web view's private
 * native-to-JS queue by reflection, so that answers posted by plug-ins can be read as text instead
 * of going to JavaScript. exec gives each call its own callback id, and answer drains and decodes
 * the queue into a map keyed by that id. Both answer and loadedUrl first idle the main looper,
 * which runs the work posted to it under Robolectric.
 */
package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The web page's side of Cordova's bridge: calls a plug-in as cordova.exec does, and reads the
 * answers that the bridge would hand to the page's JavaScript.
 */
public class Page {
    private final CordovaActivity activity;
    private final NativeToJsMessageQueue queue;
    /**
     * Answers already decoded, keyed by callback id. popAndEncode removes messages from the queue,
     * so they must be kept here to be read again.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Counts exec calls so that every callback id is unique, for example GpsPlugin1 and then
     * GpsPlugin2.
     */
    private int calls = 0;

    public Page(CordovaActivity activity) throws Exception {
        this.activity = activity;
        // The queue is a private field of CordovaWebViewImpl, so the activity must be set up and
        // its appView must be of that class.
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        queue = (NativeToJsMessageQueue) field.get(activity.appView);
        queue.setBridgeMode(0);
    }

    /** Calls the plug-in's action with the JSON arguments; gives the call's callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++calls);
        // The arguments reach PluginManager.exec as a JSON array in a string.
        activity.appView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /**
     * The call's answer as the bridge encodes it: status ("S01" success, "F09" error ...), a
     * space, then the type letter and the value ("s" for a string); null while there is none.
     */
    public String answer(String callbackId) {
        shadowOf(Looper.getMainLooper()).idle();
        String encoded;
        while ((encoded = queue.popAndEncode(false)) != null) {
            int at = 0;
            // Each message is its length, a space and the message itself, and a '*' ends the
            // batch. Example: "9 S01 G1 s," has its space at index 1, so end = 1 + 1 + 9 = 11; the
            // body "S01 G1 s," splits into status, id and value and is stored as "S01 s,".
            while (at < encoded.length() && encoded.charAt(at) != '*') {
                int space = encoded.indexOf(' ', at);
                int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
                String[] message = encoded.substring(space + 1, end).split(" ", 3);
                // The split limit of 3 keeps spaces inside the value; a message with fewer parts
                // is skipped.
                if (message.length == 3) {
                    answers.put(message[1], message[0] + " " + message[2]);
                }
                at = end;
            }
        }
        return answers.get(callbackId);
    }

    /** The address that the activity's web view last loaded. */
    public String loadedUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.webkit.WebView) activity.appView.getView()).getLastLoadedUrl();
    }

    /** Waits up to ten seconds for the call's answer. */
    public String awaitAnswer(String callbackId) throws InterruptedException {
        // 200 tries of 50 ms give the ten seconds. Each try calls answer, which idles the looper
        // and drains the queue again.
        for (int i = 0; i < 200 && answer(callbackId) == null; i++) {
            Thread.sleep(50);
        }
        return answer(callbackId);
    }
}
