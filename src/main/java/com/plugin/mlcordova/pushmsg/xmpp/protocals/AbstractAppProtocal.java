/*
 * Base for protocol classes that turn outgoing objects into strings and read incoming strings.
 * Each instance owns one Pack that packData implementations fill and read back. parseData stores a
 * Parse of the received string in the parse field for subclasses and returns null.
 */
package com.plugin.mlcordova.pushmsg.xmpp.protocals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.plugin.mlcordova.pushmsg.xmpp.jsonutil.IProtocalDisposeJSON;
import com.plugin.mlcordova.pushmsg.xmpp.jsonutil.Pack;
import com.plugin.mlcordova.pushmsg.xmpp.jsonutil.Parse;

public abstract class AbstractAppProtocal implements IProtocalDisposeJSON {
    Application application;
    protected Pack pack = new Pack();
    protected Parse parse;

    public  Application getApplication() {
        return application;
    }

    public  void setApplication(Application application) {
        this.application = application;
    }

    public SQLiteDatabase getDB(){
        return null;
    }

    public abstract String packData(Object data);
    public Object parseData(String netDataStr) {
        parse = new Parse(netDataStr);
        return null;
    }

}
