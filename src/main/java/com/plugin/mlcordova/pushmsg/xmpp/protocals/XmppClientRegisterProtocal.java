/*
 * Handles the register id. packData casts its argument to a String token and pushes it under
 * DEVICETOKEN. parseData only records the string through the base class.
 */
package com.plugin.mlcordova.pushmsg.xmpp.protocals;

public  class XmppClientRegisterProtocal extends AbstractAppProtocal{



    @Override
    public int getPID() {
        return ProtocalCommon.SYS_POST_XMPPREGISTER;
    }


    @Override
    public String packData(Object obj) {

        pack.pushStr("DEVICETOKEN", (String)obj);

        return pack.getData();
    }


    @Override
    public Object parseData(String netDataStr) {
        super.parseData(netDataStr);
        return null;
    }
}
