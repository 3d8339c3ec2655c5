/*
 * Holds response key names and numeric protocol ids. getProtocalByPID maps an id to a new protocol
 * instance on each call and returns null for any id it does not know. Each protocol's getPID
 * returns its own constant, so an id round-trips through the lookup.
 */
package com.plugin.mlcordova.pushmsg.xmpp.protocals;

public class ProtocalCommon {
    public final static String RETUREN_HEADER = "head";
    public final static String RETUREN_BODY = "body";
    public final static String RETUREN_POCKET = "packet";
    public final static String RETUREN_SESSION_KEY = "sessionID";
    public final static String RETUREN_CODE_KEY = "RspCode";
    public final static String RETUREN_CODE_DESC = "RspDesc";
    public final static String RETUREN_CODE = "CODE";
    public final static int SYS_POST_XMPPREGISTER = 10066328;
    public final static int SYS_POST_XMPPSUBSCIBE = 10066329;

    public static AbstractAppProtocal getProtocalByPID(int pid) {
        AbstractAppProtocal protocal = null;
        switch (pid) {
            case SYS_POST_XMPPREGISTER:
                protocal = new XmppClientRegisterProtocal();
                break;
            case SYS_POST_XMPPSUBSCIBE:
                protocal = new XmppClientSubscibeProtocal();
                break;
            default:
                break;
        }

        return protocal;
    }
}
