/*
 * Starts the push message service through MessageService.actionStart when its broadcast arrives,
 * but only if subscription topics are already stored; with null or empty topics it just logs and
 * returns.
 */
package com.plugin.mlcordova.pushmsg.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.plugin.mlcordova.pushmsg.xmpp.entity.MLLog;
import com.plugin.mlcordova.pushmsg.xmpp.manager.MessageService;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String[] myTopics = MessageService.getTopics(context);
        if (myTopics == null || myTopics.length == 0) {
            MLLog.i("订阅主题未设置。");
            return;
        }

        MessageService.actionStart(context);
        MLLog.i("开机广播启动！！！！！！");
    }
}
