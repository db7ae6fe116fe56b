package com.valsaza.sypbatch.common.msg;

public class JobDataExportMsg extends CommMsg{
	
	private static final long serialVersionUID = 1111L;
	
	public JDCData jd;
	
	public HCCData hd;
	
	public SCData sd;
	
	/**
	 * The three data objects are stored as given; both size fields keep CommMsg's Util.LOG_TAIL_SZ defaults.
	 */
	public JobDataExportMsg(String proc,String action,String job,String comm,String plugin_impl_class,JDCData jd,HCCData hd,SCData sd){
		super(proc,action,job,comm,plugin_impl_class);
		this.jd = jd;
		this.hd = hd;
		this.sd = sd;
	}
}
