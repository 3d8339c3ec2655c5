/*
 * Holds shared settings for the push and device-management client. These are the server defaults
 * MYMsgPush uses when JavaScript passes a blank value, the action names its execute method
 * matches, and String.format templates for HTTP request and reply bodies. Most fields are static
 * and not final, so a change at run time is seen by every reader.
 */
package com.plugin.mlcordova.pushmsg.xmpp;

public class Config {
	public static boolean isDebug = true;
	
	public static final String XMPP_REGISTER = "http://203.0.113.10";
	/**
	 * The %s takes a host, optionally with a port as in mdmServerIp.
	 */
	public static final String RequestUrl_Login = "http://%s/mlink-mdm/services/login/";
	
	public static final String CHECKIN = "checkin";
	
	/**
	 * XML plist body; the two %s take the enterprise identifier, then the UDID.
	 */
	public static final String HttpEnterpriseIdentifyParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist ><plist version=\"1.0\"><dict><key>EnterpriseIdentify</key><string>%s</string><key>UDID</key><string>%s</string></dict></plist>";
	/**
	 * JSON login body; the four %s fill name, password, enterprise_identify and udid in that
	 * order.
	 */
	public static final String HttpRequestLoginParam  = "{\"name\":\"%s\",\"password\":\"%s\",\"enterprise_identify\":\"%s\",\"udid\":\"%s\"}";
	public static final String HttpRequestServerParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Status</key><string>Idle</string><key>UDID</key><string>%s</string></dict></plist>";
	/**
	 * Error reply with six %s in order: command UUID, error code, error domain, localized
	 * description, English description, UDID.
	 */
	public static final String HttpErrorParam         = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist ><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Status</key><string>Error</string><key>ErrorChain</key><dict><key>ErrorCode</key><string>%s</string><key>ErrorDomain</key><string>%s</string><key>LocalizedDescription</key><string>%s</string><key>USEnglishDescription</key><string>%s</string></dict><key>UDID</key><string>%s</string></dict></plist>";
	/**
	 * Token-update body with three %s: push magic, the token inside a data element, then UDID.
	 */
	public static final String HttpRequestCheckInParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist><plist version=\"1.0\"><dict><key>MessageType</key><string>TokenUpdate</string><key>PushMagic</key><string>%s</string><key>Token</key><data>%s</data><key>Topic</key><string></string><key>UDID</key><string>%s</string><key>UnlockToken</key><data></data></dict></plist>";
	
	/**
	 * Needs fourteen format arguments: the command UUID, then the twelve QueryResponses values in
	 * key order, then the UDID.
	 */
	public static final String Request_DeviceInfoResult    = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>QueryResponses</key><dict><key>ClientVersion</key><string>%s</string><key>ClientName</key><string>%s</string><key>IMEI</key><string>%s</string><key>IMSI</key><string>%s</string><key>CpuInfo</key><string>%s</string><key>ModelName</key><string>%s</string><key>ManufacturerName</key><string>%s</string><key>SoftSDK</key><string>%s</string><key>OSVersion</key><string>%s</string><key>DeviceName</key><string>%s</string><key>IsRoot</key><string>%s</string><key>PhoneNumber</key><string>%s</string></dict><key>Status</key><string>Acknowledged</string><key>UDID</key><string>%s</string></dict></plist>";
	public static final String Request_LocationResult      = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>QueryResponses</key><dict><key>Longitude</key><string>%s</string><key>Latitude</key><string>%s</string></dict><key>Status</key><string>Acknowledged</string><key>UDID</key><string>%s</string></dict></plist>";
	public static final String Request_genResult           = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>Status</key><string>Acknowledged</string><key>UDID</key><string>%s</string></dict></plist>";
	/**
	 * The middle %s takes the array body, such as several appListItem results concatenated.
	 */
	public static final String Request_ApplicationList     = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist ><plist version=\"1.0\"><dict><key>CommandUUID</key><string>%s</string><key>InstalledApplicationList</key><array>%s</array><key>Status</key><string>Acknowledged</string><key>UDID</key><string>%s</string></dict></plist>";
	/**
	 * Fills identifier, name and version; the size and short-version fields stay empty.
	 */
	public static final String appListItem                 = "<dict><key>BundleSize</key><integer></integer><key>DynamicSize</key><integer></integer><key>Identifier</key><string>%s</string><key>Name</key><string>%s</string><key>ShortVersion</key><string></string><key>Version</key><string>%s</string></dict>";

	//默认的服务地址
	public static String mdmServerIp = "203.0.113.10:8081";
	/**
	 * Fallback for setRegisterIP with blank input, holding host and port in one string.
	 */
	public static String registerIp = "203.0.113.10:8080";
	public static String msgPushIp = "203.0.113.10";
	/**
	 * Port 5222 is the standard XMPP client port; setPushIp always uses this value.
	 */
	public static int    msgPushPort = 5222;
	public static long   delay      = 30000;
	
	/**
	 * execute compares incoming actions with equals, so the JavaScript action names must match
	 * exactly, case included.
	 */
	public static String ACTION_PUSHMSG_SETTOPICS = "setTopics";
	public static String ACTION_PUSHMSG_PUSHIP = "setPushIp";
	public static String ACTION_PUSHMSG_REGISTERIP = "setRegisterIP";
	public static String ACTION_PUSHMSG_STARTSERVICE = "startService";

	public static final String VPNADDRESS      = "vpnaddress";
	public static final String VPNPORT         = "vpnport";
	public static final String VPNSECRET       = "vpnsecret";
	public static final String TITLE           = "ylink";

	public static final String STRATEGY        = "strategy";
	public static final String STRATEGYTIME    = "strategytime";
	public static final String ENROLLFILE      = "enroll.mobileconfig";

	/**
	 * Kept apart from msgPushIp and msgPushPort, so changing one pair leaves the other unchanged.
	 */
	public static  int SERVER_PORT = 5222;
	public static  String SERVER_HOST = "203.0.113.10";
	public static  String SERVER_NAME = "localhost.localdomain";
}
