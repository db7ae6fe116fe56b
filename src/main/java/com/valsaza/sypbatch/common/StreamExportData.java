/*
 * Wraps an SCData through the ExportData base and rebuilds an SCData from the stored objects,
 * keyed by stream name.
 */
package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.common.msg.SCData;

import java.io.Serializable;
import java.util.HashMap;

public class StreamExportData extends ExportData implements Serializable {

	private static final long serialVersionUID = 1111L;

    StreamExportData(SCData data) {
    
        super(data);
    }

    public SCData toSCData() {
    
        HashMap sc = new HashMap();
        for (int i = 0; i < this.objs.length; i++) {
        
            Stream stream = (Stream) this.objs[i];
            // A later stream with the same name replaces an earlier one.
            sc.put(stream.name, stream);
        }
 
        return new SCData(this.time, sc);
    }
}
