/*
 * A copy of a Stream plus its parent's name, which is null unless given; through Stream's copy
 * constructor, parent_id and updated must be set.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;

public class StreamWithParentName extends Stream implements Serializable {

	private static final long serialVersionUID = 1111L;
	
	public String parent;

    public StreamWithParentName(Stream stream) {
    
        super(stream);

        this.parent = null;
    }

    public StreamWithParentName(Stream stream, String parent_name) {

        super(stream);
        
        this.parent = parent_name;
    }
}
