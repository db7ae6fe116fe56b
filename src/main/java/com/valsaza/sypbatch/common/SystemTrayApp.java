package com.valsaza.sypbatch.common;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/** SystemTrayApp class defines a common GUI component for applications that run from the system tray. **/
/** It contains code to support the SystemTray feature on an OS and falls back to a plain window if not available. **/

public abstract class SystemTrayApp {
	static Logger logger  = Logger.getLogger(SystemTrayApp.class.getName());

	/** frame is the application window, shown directly when the SystemTray feature is not available **/
	protected JFrame frame;

	/** the TrayIcon shown in the system tray **/
	private TrayIcon trayIcon;

	/** Set if the SystemTray feature is available on the system **/
	boolean traySupported;

	/** menu item to open the application window from the tray **/
	MenuItem openItem;

	/** Menu item to exit the application **/
	MenuItem exitItem;

	/**
	 * @param  title - title of the window and tooltip of the tray icon
	 * @param  iconstr - String containing the path of the icon to be used on the system tray
	 * @param  iconImageList - paths of the icon images used for the window
	 * @param  commandLine - set to True if started in command line mode with no GUI. 
	 **/

	public SystemTrayApp(String title, String iconstr, String[] iconImageList, boolean commandLine){
		/** If this is a command line execution then return immediately **/
		if (commandLine){
			logger.info("Starting up in command line mode...");
			// In command line mode no frame, tray icon or menu items are created, so they stay
			// null and subclasses must not touch frame.
			return;
		}
		// Read once here. The close handler and the tray setup below both branch on it, and a
		// failed tray add clears it later.
		traySupported = SystemTray.isSupported();
		ActionListener listener;
		frame = new JFrame(title);
		frame.setIconImages(Util.getIconImages(iconImageList));
		// Closing the window only hides it while a tray icon exists. Without the tray, closing is
		// the only way out, so it runs cleanUp and exits.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// hide to the tray if available, otherwise exit on window close
					if (traySupported)
						frame.setVisible(false);
					else{
						cleanUp();
						System.exit(0);
					}
			}
		});
			if (traySupported) {
				ClassLoader classLoader = getClass().getClassLoader();
				listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// One listener serves both menu items and tells them apart by comparing
						// the event source with the two fields.
						if (e.getSource() == openItem) {
							frame.setVisible(true);
						} else if (e.getSource() == exitItem) {
							logger.info("Exiting...");
							cleanUp();
							System.exit(0);
						}
					}
				};
			        final PopupMenu popup = new PopupMenu();
			        openItem = new MenuItem("Open "+title+"...");
			        openItem.addActionListener(listener);
			        popup.add(openItem);
			        exitItem = new MenuItem("Exit");
			        exitItem.addActionListener(listener);
			        popup.add(exitItem);
				// The icon path is a class loader resource path, so it must be relative to the
				// classpath root with no leading slash.
				Image img = new ImageIcon(classLoader.getResource(iconstr)).getImage();
				trayIcon = new TrayIcon(img, title, popup);
				// The image is drawn at its own size and not scaled to the tray slot, so the icon
				// file should already be tray sized.
				trayIcon.setImageAutoSize(false);
				trayIcon.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
				                // Only a double click reopens the window. Single clicks are left
				                // to the popup menu.
				                if (e.getClickCount() == 2)
							frame.setVisible(true);
					}
				});		        
				try {
					// If the icon is added, the app starts hidden and is reached only through the
					// tray.
					SystemTray.getSystemTray().add(trayIcon);
					frame.setVisible(false);
	        		} catch (AWTException e) {
		        		System.err.println("TrayIcon could not be added.");
					// no tray icon: behave as if the tray were not supported
					traySupported = false;
					frame.setVisible(true);
				}
			} else {
				frame.setVisible(true);
			}
	}

	/** abstract method invoked on exit **/
	public abstract void cleanUp();
}
