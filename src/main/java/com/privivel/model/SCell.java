/*
 * A plain holder of four public int fields with no behaviour; each starts at 0.
 */
package com.privivel.model;

public class SCell {

	public int LAC;
	public int CID;
	public int MCC;
	public int MNC;

}
