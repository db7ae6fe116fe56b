package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.api.SypbatchException;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * Util is a utility class contain general-purpose static methods **/
public class Util {

	public  static final 	int LOG_TAIL_SZ		 			= 8192;
	/**
	 * Changes the given Calendar in place and returns the same object, set to midnight in its own
	 * time zone.
	 */
	public static Calendar cleanDate(Calendar date){
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 		0);
		date.set(Calendar.SECOND, 		0);
		date.set(Calendar.MILLISECOND, 	0);
		return (date);
	}

	/**
	 * Centers the dialog over a visible parent, otherwise on the screen. In a dimension where the
	 * dialog is not smaller than the parent, it aligns with the parent's edge. Example: parent at
	 * x=100 and 800 wide with a dialog 400 wide gives x=300.
	 */
	public static void centerDlog(JDialog dlog) {
		Point 		cntrLoc; 
		Dimension 	pnlSz;
		Dimension 	cntrSz;
		Container 	cntr;
		int			dlogPosX, dlogPosY;
		if ((cntr = dlog.getParent()) != null) {  
			if (cntr.isVisible()) {
				cntrLoc = cntr.getLocationOnScreen();
				cntrSz	= cntr.getSize();
				pnlSz 	= dlog.getSize();
				if (cntrSz.width > pnlSz.width) 
					dlogPosX = cntrLoc.x + (cntrSz.width - pnlSz.width) / 2;
				else
					dlogPosX = cntrLoc.x;
				if (cntrSz.height > pnlSz.height) 
					dlogPosY =  cntrLoc.y + (cntrSz.height - pnlSz.height) / 2;
				else
					dlogPosY = cntrLoc.y;
				dlog.setLocation(dlogPosX, dlogPosY);
			}else
				dlog.setLocationRelativeTo(null);
		}else
			dlog.setLocationRelativeTo(null);
	}
	/** 
	 * getPropsFile accepts one of three string representation of the ui, client or 
	 * server classes and returns path of the appropriate properties files.
	 * The actual files are resource files located within the Jar.
	 * If need to change the ui or client properties file - fully re-build -- 
	 */
	public static String getPropsFile(String usage){
		// An unrecognised name returns an empty string, not null.
		String propsFile = "";
		if (usage.equals("client"))
			propsFile = "com/valsaza/sypbatch/client/client.properties";
		else if (usage.equals("server"))
			propsFile  =  "com/valsaza/sypbatch/server/server.properties";
		else if (usage.equals("gui"))
			propsFile  =  "com/valsaza/sypbatch/ui/gui.properties";
		return (propsFile);
	}
	/**
	 * setProperty copies the named property from source into target.
	 * If the property is not found in source, a SypbatchException is thrown
	 * when required is set, otherwise an empty string is used as the value.
	 *
	 * @param target properties object to merge attributes into
	 * @param source properties object to read attributes from
	 * @param prop the property to set
	 * @param required whether a missing property is an error
	 *
 	 */
	public static void setProperty(Properties target, Properties source, String prop, boolean required) throws SypbatchException  {
		String val = source.getProperty(prop);
		// A property that is present but empty is copied as it is. Only an absent key reaches this
		// branch.
		if (val == null){
			if (required)
				throw new SypbatchException("Property '"+prop+"' not defined in properties file.");
			else
				val = "";
		}
		target.setProperty(prop, val);
	}
	/**
	 * The short form treats a missing property as an error.
	 */
	public static void setProperty(Properties target, Properties source, String prop) throws SypbatchException {
		setProperty(target, source, prop, true);
	}
	
	/**
	   @param iconstr_list resource paths of the icon images to load
	
	   @return list of Image objects loaded from the given resources
	 */
	public static ArrayList getIconImages(String []iconstr_list){
		ArrayList iconImages = new ArrayList();
		 // Resources are resolved through Util's class loader, so paths are relative to the
		 // classpath root.
		 ClassLoader classLoader = new Util().getClass().getClassLoader();
		 for(int i=0;i<iconstr_list.length;i++) {
			    Image img =
			            new ImageIcon(classLoader.getResource(iconstr_list[i])) .getImage();
			    iconImages.add(img);
		 }
		return (iconImages);
		
	}
 	/**
	 * validateTextField takes a regular expression, the string value to be tested and 
	 * a message that is used in the exception message.	
	 */	
	public static void validateTextField(String pattern, String value, String message) throws SypbatchException{
		final Pattern p = Pattern.compile(pattern);
		final Matcher m = p.matcher(value);
		// find() succeeds on a match anywhere in value. The pattern must be anchored with ^ and $
		// to check the whole field.
		if (!m.find()) {
			throw new SypbatchException(message);
		}
	}
	public static void openURI(String path, Logger logger) {
		// Every failure here is only logged. The method never throws to the caller.
		if (!Desktop.isDesktopSupported()) {
			logger.warning("Desktop is not supported (fatal)");
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		if (!desktop.isSupported(Desktop.Action.BROWSE)) {
			logger.warning("Desktop doesn't support the browse action (fatal)");
			return;
		}
		try {
			// path must be valid URI syntax. A syntax error is caught and logged like a browse
			// failure.
			desktop.browse(new URI(path));
		} catch (Exception e) {
			logger.warning(e.getMessage());
		}
	}
}
