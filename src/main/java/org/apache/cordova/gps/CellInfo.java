/*
 * Plain holder for one cell tower, filled by UtilTool.init and sent by UtilTool.callGear.
 */
package org.apache.cordova.gps;

/**
 * One cell tower, as the cell-tower location service takes it.
 */
public class CellInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String radioType;
}
