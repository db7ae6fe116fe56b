/*
 * Wraps a JDCData through the ExportData base and rebuilds a JDCData from the stored objects,
 * keyed by job name.
 */
package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.common.msg.JDCData;

import java.io.Serializable;
import java.util.HashMap;

public class JobExportData extends ExportData implements Serializable {

	private static final long serialVersionUID = 1111L;

    JobExportData(JDCData data) {
    
        super(data);
    }

    public JDCData toJDCData() {
    
        HashMap jc = new HashMap();
        for (int i = 0; i < this.objs.length; i++) {
        
            JobDef jobdef = (JobDef) this.objs[i];
            // Jobs with the same name overwrite one another, so the last one in objs is kept.
            jc.put(jobdef.name, jobdef);
        }
 
        return new JDCData(this.time, jc);
    }
}
