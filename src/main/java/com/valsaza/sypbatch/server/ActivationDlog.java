/*
 * A dialog that walks through numbered activation steps, where the step field decides what the
 * Next button does. At steps 1, 2 and 3 Next starts a separate background task, each built with a
 * reference to this dialog; at step 4 it closes the dialog. keyReleased enables Next only when the
 * step-1 entries pass its checks, and propertyChange reacts when a task reaches DONE. Static
 * helpers that take the dialog as an argument build the request URL, clear the instruction panel,
 * move step forward while keeping an optional marker file, and lay out the password inputs.
 */
package com.valsaza.sypbatch.server;

import com.valsaza.sypbatch.common.GlassPane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class ActivationDlog extends JDialog implements ActionListener,KeyListener,PropertyChangeListener{
	
	private static Logger logger = Logger.getLogger(ActivationDlog.class.getName());
	
	/**
	 * HTML instructions for steps 1, 2 and 3 in that order, so index i belongs to step i+1.
	 */
	private static String[] STEPS = {
	"<html><h2>Job2Do Server Activation - Step 1 of 3</h2>\n"+
	"<table cellpadding='0'><td width='500'>Thank you for purchasing <b>Job2Do</b> cross-platform job scheduling software. "+
	"Before using your software you must activate the Server application module. The other modules, "+ 
	"the Client and the GUI, do not need to be activated.  However, they can only connect to an activated "+
	"Server module. <br><br>Please begin by filling in <i>all</i> the fields below. Once all fields are filled in "+
	"you will be able to press the <b>Next</b> button. Make sure to fill in a valid email address. (You must "+ 
	"receive email at this valid address in order to complete activation.)</td></table></html>",

	"<html><h2>Job2Do Server Activation - Step 2 of 3</h2>\n"+
	"<table cellpadding='0'><td width='500'>You will receive an activation email at the specified address. "+
	"Click on the link inside the email to view your license key. If you do not receive an email "+ 
	"right away, please be sure to check spam/junk email folders before contacting support.<br><br>"+
	"Copy/paste or manually enter the license key into the box below:</td></table></html>",

	"<html><h2>Job2Do Server Activation - Step 3 of 3</h2>\n"+
	"<table cellpadding='0'><td width='500'>If you would like to encrypt your job database files, "+
	"please create an encryption password below.  The password must be alpha-numeric and be at least "+ 
	"8 characters in length.  Enter the same password twice.  Once you have entered valid, matching "+
	"passwords, you will be able to press the <b>Next</b> button.<br><br>"+
	"<font color=\"red\">WARNING: You will need to enter your password every time the Server process is started. "+ 
	"If you forget your password there is no way to recover it.</font><br><br>"+
	"Alternatively, you may leave the password blank. However, in this case please be aware that your "+
	"database files will not be encrypted.  Users with access to the files may be able to examine sensitive "+
	"data in the files.</td></table></html>"};
	
	/**
	 * These labels are static, so every dialog instance shares the same label components;
	 * createPasswordBox places the two password labels.
	 */
	static final JLabel company_label = new JLabel("Company:");
	static final JLabel first_name_label = new JLabel("First Name:");
	static final JLabel last_name_label = new JLabel("Last Name:");
	static final JLabel email_addr_label = new JLabel("Email:");
	static final JLabel conf_email_addr_label = new JLabel("Confirm Email:");
	static final JLabel passwordLabel = new JLabel("Password:");
	static final JLabel confirmPasswordLabel = new JLabel("Confirm Password:");
	
	JTextField co_name_tf; 
	JTextField first_name_tf;
	JTextField last_name_tf;
	JTextField email_addr_tf;
	private JTextField email_addr_conf_tf;
	JTextField license_key_tf;
	JPasswordField derby_pw;
	JPasswordField derby_conf_pw;
	JCheckBox nopass_cb;
	JButton next_btn;
	private JButton cxl_close_btn;
	JPanel main_pnl;
	JPanel inx_pnl;
	Properties props;
	static JDBCUtil.a_2 jdbcUtil;
	private l act_result;
	String key;
	/**
	 * The current activation step, from 1 to 4. actionPerformed dispatches on it and advanceStep
	 * increments it; at any other value Next does nothing.
	 */
	int step;
	
	private GlassPane gp;
	private Image img;

	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Sources are matched by reference below, so an event from any other component falls
		// through every branch.
		Component comp = (Component)evt.getSource();
		
		if(comp == next_btn){
			logger.info("act button pressed");
			logger.info("step = "+step);
			
			if(step == 1){
				gp.a("Contacting Acmeworks...");
				o contactTask = new o(this);
				// The listener is added before execute so that propertyChange sees the task reach
				// DONE; steps 2 and 3 follow the same pattern.
				contactTask.addPropertyChangeListener(this);
				contactTask.execute();
				return;
			}else if(step == 2){
				gp.a("Activating software...");
				j activateTask = new j(this);
				activateTask.addPropertyChangeListener(this);
				activateTask.execute();
				return;
			}else if(step == 3){
				gp.a("Configuring database encryption...");
				p encryptTask = new p(this);
				encryptTask.addPropertyChangeListener(this);
				encryptTask.execute();
				return;
			}else if(step == 4){
				// At step 4 Next starts no task; it only hides and disposes the dialog.
				setVisible(false);
				dispose();
				return;
			}
		}else if(comp == cxl_close_btn){
			// Cancel hides and disposes the dialog whatever step is current.
			setVisible(false);
			dispose();
			return;
		}else if(comp == nopass_cb){
			// Selecting the box disables both password fields and enables Next; clearing it
			// re-enables the fields and disables Next.
			derby_pw.setEnabled(!nopass_cb.isSelected());
			derby_conf_pw.setEnabled(!nopass_cb.isSelected());
			next_btn.setEnabled(nopass_cb.isSelected());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    // SwingWorker reports lifecycle changes under the "state" property, so other properties
	    // such as progress are ignored.
	    if ("state".equals(evt.getPropertyName())) {
	        if(((SwingWorker.StateValue)evt.getNewValue()).name().equals("DONE")){
	        	// gp.a() is called with no argument only on DONE; each task was started after a
	        	// gp.a(message) call.
	        	gp.a();
	            logger.info("Task done.");
	        }
	    }
	}

	@Override
	public void keyPressed(KeyEvent arg0) {}

	@Override
    public void keyReleased(KeyEvent arg0) {
    	
    	// Each name field needs at least one non-blank character: "  Ann" passes but "   " fails.
    	// The email may contain no whitespace, so "a b@x" fails, and it is not checked for an @.
    	// It must also equal the confirmation exactly, including case.
    	next_btn.setEnabled(
    		(co_name_tf.getText().matches("^\\s*\\S.*$")) &&
        	(first_name_tf.getText().matches("^\\s*\\S.*$")) && 
        	(last_name_tf.getText().matches("^\\s*\\S.*$")) &&
        	(email_addr_tf.getText().matches("^\\S+$")) &&
        	(email_addr_tf.getText().equals(email_addr_conf_tf.getText())));
    }

	@Override
	public void keyTyped(KeyEvent arg0) {}
	
	// Builds the activation request URL from the build id, the code digest and the entered user data.
	static URL buildActivationUrl(ActivationDlog dlog) throws MalformedURLException, URISyntaxException {
		// The digest is whatever a.a_2().a returns for the location of the code source that holds
		// this class.
		String digest = new a.a_2().a(ActivationDlog.class.getProtectionDomain().getCodeSource().getLocation());
		StringBuffer query = new StringBuffer();
		query.append("build_id=" + "BUILD_ID_PLACEHOLDER");
		query.append("&digest=" + digest);
		// The four user fields are encoded, for example "Smith & Co" becomes "Smith+%26+Co"
		// instead of starting a new parameter; the build id and digest are appended as they are.
		query.append("&co_name=" + encodeParam(dlog.co_name_tf.getText()));
		query.append("&first_name=" + encodeParam(dlog.first_name_tf.getText()));
		query.append("&last_name=" + encodeParam(dlog.last_name_tf.getText()));
		query.append("&email_addr=" + encodeParam(dlog.email_addr_tf.getText()));
		return new URL("https://www.activation-vendor.example/dyn/activate?" + query.toString());
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the catch is not expected to run; it
	 * rethrows unchecked so callers need no handler.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	static void clearInstructions(ActivationDlog dlog) {
		// Disables Next, empties the instruction panel and removes main_pnl's third child.
		// main_pnl must hold at least three children, or remove(2) throws
		// ArrayIndexOutOfBoundsException.
		dlog.next_btn.setEnabled(false);
		dlog.inx_pnl.removeAll();
		dlog.main_pnl.remove(2);
	}
	
	// Moves to the next step; the ".activate" marker file, if present, records progress and is removed once done.
	static void advanceStep(ActivationDlog dlog) throws IOException {
		// Traced with a marker present: going from 1 to 2 rewrites the marker to hold "2", from 2
		// to 3 leaves it unchanged, and from 3 to 4 deletes it. Without a marker, only step
		// changes.
		dlog.step++;
		File marker = new File(".activate");
		if(marker.exists()){
			if(dlog.step == 2){
				marker.delete();
				// The relative name resolves against the working directory, so the marker is found
				// only when the process runs from that directory.
				FileWriter writer = new FileWriter(".activate");
				writer.write(String.valueOf(dlog.step));
				writer.flush();
				writer.close();
				return;
			}
			if(dlog.step == 4){
				marker.delete();
			}
		}
	}
	
	static Box createPasswordBox(ActivationDlog dlog) {
		// In the grid, the labels sit in column 1, rows 1 and 2, aligned east, and the password
		// fields in column 2, rows 1 and 2, aligned west. The check box goes in row 3, centered
		// and spanning both columns.
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.ipadx = 3;
		constraints.ipady = 3;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(passwordLabel, constraints);
		constraints.gridy++;
		panel.add(confirmPasswordLabel, constraints);
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(dlog.derby_pw, constraints);
		constraints.gridy++;
		panel.add(dlog.derby_conf_pw, constraints);
		constraints.gridx = 1;
		// gridy was left at 2 after the confirm field, so this step puts the check box on row 3.
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 2;
		panel.add(dlog.nopass_cb, constraints);
		Box box = Box.createHorizontalBox();
		// Twenty-pixel struts pad the panel on both sides inside the horizontal box.
		box.add(Box.createHorizontalStrut(20));
		box.add(panel);
		box.add(Box.createHorizontalStrut(20));
		return box;
	}
}
