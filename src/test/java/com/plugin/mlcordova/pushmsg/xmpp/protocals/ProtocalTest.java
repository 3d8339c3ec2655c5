/*
 * Checks that the protocols returned by ProtocalCommon.getProtocalByPID pack their input into the
 * JSON keys that the registration server reads, and that Parse reads an answer with defaults where
 * keys are missing or malformed. The tests share no fields, so they may run in any order.
 */
package com.plugin.mlcordova.pushmsg.xmpp.protocals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.plugin.mlcordova.pushmsg.xmpp.jsonutil.Parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

/** The JSON that the registration server is sent, and the rules of reading an answer. */
public class ProtocalTest {

    @Test
    public void registerPacksTheDeviceTokenAndANullTokenAsEmpty() throws Exception {
        AbstractAppProtocal register = ProtocalCommon.getProtocalByPID(ProtocalCommon.SYS_POST_XMPPREGISTER);
        assertEquals("tok", new JSONObject(register.packData("tok")).getString("DEVICETOKEN"));
        // Looking the protocol up again by its own getPID checks the registry's round trip. The
        // object found must still pack like a registration, turning a null token into an empty
        // DEVICETOKEN rather than dropping the key.
        AbstractAppProtocal again = ProtocalCommon.getProtocalByPID(register.getPID());
        assertEquals("", new JSONObject(again.packData(null)).getString("DEVICETOKEN"));
        // PID 0 names no protocol, so the lookup gives null rather than throwing.
        assertNull(ProtocalCommon.getProtocalByPID(0));
    }

    @Test
    public void subscribePacksTheTokenAndTheTopicsAsAnArray() throws Exception {
        HashMap<String, Object> infos = new HashMap<String, Object>();
        infos.put("TOKEN", "tok");
        // TOPICS goes in as a list inside a HashMap and must come out as a JSON array in the same
        // order, which is why index 1 below is "sport".
        infos.put("TOPICS", new ArrayList<String>(Arrays.asList("news", "sport")));
        JSONObject packed = new JSONObject(
                ProtocalCommon.getProtocalByPID(ProtocalCommon.SYS_POST_XMPPSUBSCIBE).packData(infos));
        assertEquals("tok", packed.getString("DEVICETOKEN"));
        assertEquals("sport", packed.getJSONArray("TOPICS").getString(1));
        assertEquals(2, packed.getJSONArray("TOPICS").length());
    }

    @Test
    public void parseGivesDefaultsForMissingKeysAndStripsTheHeader() {
        Parse answer = new Parse("{\"protocolID\":7,\"RspDesc\":\"ok\",\"CODE\":\"x\"}");
        assertEquals(7, answer.getHeader());
        assertEquals("ok", answer.popString("RspDesc"));
        // A missing key gives "" from popString and 0 from getHeader, never an exception.
        assertEquals("", answer.popString("missing"));
        // CODE holds "x", which is not a number, so popInt falls back to 0.
        assertEquals(0, answer.popInt("CODE"));
        assertEquals(0, new Parse("{}").getHeader());
        // removeHeader drops only the protocolID key and keeps the rest; text that isn't JSON
        // comes back unchanged.
        assertEquals("{\"a\":1}", Parse.removeHeader("{\"protocolID\":7,\"a\":1}"));
        assertEquals("not json", Parse.removeHeader("not json"));
    }
}
