/*
 * Handles the subscribe id. packData expects a HashMap holding a String under TOKEN and an
 * ArrayList of topic strings under TOPICS, and packs both. parseData only records the string
 * through the base class.
 */
package com.plugin.mlcordova.pushmsg.xmpp.protocals;

import java.util.ArrayList;
import java.util.HashMap;



public  class XmppClientSubscibeProtocal extends AbstractAppProtocal{


    @Override
    public int getPID() {
        return ProtocalCommon.SYS_POST_XMPPSUBSCIBE;
    }


    @Override
    public String packData(Object obj) {


        // A map or value of another type throws ClassCastException here, and a missing key yields
        // null.
        HashMap<String, Object> infos = (HashMap<String, Object>)obj;
        String token = (String)infos.get("TOKEN");
        ArrayList<String> topics = (ArrayList<String>) infos.get("TOPICS");

        pack.pushStr("DEVICETOKEN", token);
        pack.packArray("TOPICS",topics);

        return pack.getData();
    }


    @Override
    public Object parseData(String netDataStr) {
        super.parseData(netDataStr);
        return null;
    }
}
