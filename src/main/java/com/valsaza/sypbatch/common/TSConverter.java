/*
 * Converts java.sql.Timestamp values to and from XStream text through one date pattern shared by
 * marshal and unmarshal, so written values read back in the same form; the pattern carries no
 * milliseconds, so sub-second precision is lost on a round trip.
 */
package com.valsaza.sypbatch.common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

/**
 * This class is used to marshal and unmarshal a timestamp
 */
public class TSConverter  implements Converter {

	private   static Logger logger  = Logger.getLogger(TSConverter.class.getName());

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public boolean canConvert(Class type) {
		// Only the exact Timestamp class matches, not subclasses.
		return type.equals(Timestamp.class);
	}
	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Timestamp ts = (Timestamp)obj;
		// For example, 12:30:45.678 on a given day is written with time part "12:30:45".
		writer.setValue(dateFormat.format(ts));
	}
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		String val = reader.getValue();
		Timestamp ts = null;
		java.util.Date pd;
		try {
			pd = dateFormat.parse(val);
			ts = new Timestamp(pd.getTime());
		} catch (ParseException e) {
			// Unparseable text does not fail the read; the current time is returned instead.
			logger.warning("Could not parse '"+val+"' into a timestamp.  Using now.");
			ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
		}
		return ts;
	}
}
