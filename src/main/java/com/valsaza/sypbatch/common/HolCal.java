/*
 * Holds a named, ordered list of SimpleDate days and a creation timestamp, and exposes the name
 * through NamedObject.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class HolCal implements NamedObject, Serializable {

	private static final long serialVersionUID = 1111L;
	
	public String name;
    public ArrayList days;
    public Timestamp created;

    public HolCal(String name, ArrayList days, Timestamp created) {

        this.name = name;
        this.days = days;
        this.created = created;
    }

    public HolCal(String name) {
    
        this.name = name;
        this.days = new ArrayList();
        // A calendar built from a name alone starts with no days and is stamped with the current
        // time.
        this.created = new Timestamp(System.currentTimeMillis());
    }

    public HolCal(HolCal cal) {
    
        this.name = new String(cal.name);

        this.days = new ArrayList();
        Iterator iterator = cal.days.iterator();
        while (iterator.hasNext()) {
            // Each entry is cast to SimpleDate and copied, so a non-SimpleDate entry throws
            // ClassCastException; the created Timestamp below is shared with the source.
            this.days.add(new SimpleDate((SimpleDate) iterator.next()));
        }
        this.created = cal.created;
    }

    public String getName() { return this.name; }
}
