package com.plugin.mlcordova.pushmsg.xmpp.jsonutil;

/**
 * 以json格式作为网络数据格式的协议处理接口
 * 
 */
public interface IProtocalDisposeJSON {

	/**
	 * 将实体数据转换为以json格式展示
	 * 
	 * @param obj
	 * @return
	 */
	public String packData(Object obj);

	/**
	 * 将以json格式构建的数据解析为返回给UI的实体数据
	 * 
	 * @param data
	 * @return
	 */
	public Object parseData(String data);

	/**
	 * 获得协议编号
	 * 
	 * @return
	 */
	public int getPID();
}
