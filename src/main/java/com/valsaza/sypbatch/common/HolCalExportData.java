/*
 * Wraps an HCCData through the ExportData base and turns the stored objects back into an HCCData,
 * keyed by calendar name.
 */
package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.common.msg.HCCData;

import java.io.Serializable;
import java.util.HashMap;

public class HolCalExportData extends ExportData implements Serializable {

	private static final long serialVersionUID = 1111L;

    HolCalExportData(HCCData data) {
    
        super(data);
    }

    public HCCData toHCCData() {
    
        HashMap cc = new HashMap();
        for (int i = 0; i < this.objs.length; i++) {
        
            HolCal holcal = (HolCal) this.objs[i];
            // A later HolCal with the same name replaces an earlier one in the map.
            cc.put(holcal.name, holcal);
        }
 
        return new HCCData(this.time, cc);
    }
}
