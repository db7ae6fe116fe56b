/*
 * Contract for a plugin command that takes an authorization code, the job, calendar and stream
 * data sets and a logger, and returns an int.
 */
package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.api.PluginCmd;
import com.valsaza.sypbatch.common.msg.HCCData;
import com.valsaza.sypbatch.common.msg.JDCData;
import com.valsaza.sypbatch.common.msg.SCData;

import java.util.logging.Logger;

public interface JobDataExportPluginCmd extends PluginCmd {

	public static final String JDE_CLIENT_CLASSNAME = "JobDataExportClientPlugin";

	public int doCmd(String authorization_code, JDCData jdcdata, HCCData hccdata, SCData scdata, Logger logger);
}
