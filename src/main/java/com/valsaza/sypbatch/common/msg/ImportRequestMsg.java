/*
 * Bundles one JDCData, one HCCData and one SCData as public fields on a SypbatchMsg.
 */
package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class ImportRequestMsg extends SypbatchMsg implements Serializable{
	
	private static final long serialVersionUID = 1111L;
	
	public JDCData jd;
	
	public HCCData hd;
	
	public SCData sd;
}
