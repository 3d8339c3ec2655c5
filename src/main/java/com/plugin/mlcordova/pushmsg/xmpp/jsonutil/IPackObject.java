package com.plugin.mlcordova.pushmsg.xmpp.jsonutil;

/** 
 * @action 加包接口
 */ 
public interface IPackObject {

	/**
	 * @desc 将obj对象的数据打包放入pack中的描述
	 * @param obj
	 * @param pack
	 */
	public void packObject(Object obj,Pack pack);
}
