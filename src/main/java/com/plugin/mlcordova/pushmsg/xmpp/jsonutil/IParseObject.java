package com.plugin.mlcordova.pushmsg.xmpp.jsonutil;

/**
 * @desc 解包接口
 */
public interface IParseObject {

	/**
	 * @desc 将netData解析为一个obj返回
	 * @param netData 为网络数据
	 * @return obj为对象类型
	 */
	public Object parseObject(Parse netData);
}
