/*
 * Describes a named stream with an optional id, a parent stream id and an update time. The copy
 * constructor duplicates every field. A null id stays null, but parent_id and updated must not be
 * null there.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.sql.Timestamp;

public class Stream implements NamedObject, Serializable {

	private static final long serialVersionUID = 1111L;
	
	public Integer id;
    public String name;
    public Integer parent_id;
    public Timestamp updated;

    public Stream(Integer id, String name, Integer parent_id, Timestamp updated) {

        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.updated = updated;
    }

    public Stream(String name, Integer parent_id, Timestamp updated) {

        // A stream built without an id keeps id null.
        this.id = null;

        this.name = name;

        this.parent_id = parent_id;

        this.updated = updated;
    }

	public Stream(String name, Integer parent_id) {

		// Stamps the current time as the update time.
		this(name, parent_id, new Timestamp(System.currentTimeMillis()));
    }

    public Stream(Stream stream) {

        this.id = (stream.id == null ? null : new Integer(stream.id.intValue()));

        this.name = new String(stream.name);

        this.parent_id = new Integer(stream.parent_id.intValue());

        this.updated = (Timestamp) stream.updated.clone();
    }

	public String getName() { return this.name; }
}
