/*
 * Status strip at the east edge showing the server's clock, a pause indicator with a pause/resume
 * popup, and a connection indicator. onHeartbeat records when a server heartbeat arrived, the
 * server time and whether polling is on. A HeartbeatThread started in the constructor is handed
 * this bar. Display updates from refreshView, showDisconnected, showPaused and showPolling are
 * posted with EventQueue.invokeLater through small updater objects. The popup item asks SypbatchUI
 * to change the pause state.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.msg.ServerHBMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ServerStatusBar
  extends JPanel
  implements ActionListener
{
  static Logger logger = Logger.getLogger(ServerStatusBar.class.getName());
  /**
   * One formatter shared by every bar: abbreviated month, day, zero-padded 12-hour time and an
   * AM/PM marker.
   */
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("MMM d, hh:mm a");
  private ImageIcon arrows_grey;
  ImageIcon arrows_green;
  ImageIcon arrows_red;
  ImageIcon pause_orange;
  ImageIcon pause_grey;
  JLabel pause_val = new JLabel();
  JLabel conn_val = new JLabel();
  JLabel time_val = new JLabel();
  /**
   * Local time in milliseconds of the last heartbeat or connect; set to 0 by markDisconnected.
   */
  long last_thump = 0L;
  String last_svr_ts = "--- --, --:-- --";
  boolean polling = true;
  JPopupMenu pause_pop;
  JMenuItem pause_resume_item = new JMenuItem("Pause Schedule Polling");
  private SypbatchUI gui;
  boolean connected = false;
  
  public ServerStatusBar(Properties appProps, SypbatchUI gui)
  {
    this.gui = gui;
    
    ClassLoader cl = getClass().getClassLoader();
    
    this.pause_pop = new JPopupMenu();
    
    this.pause_resume_item.setEnabled(false);
    this.pause_resume_item.addActionListener(this);
    this.pause_pop.add(this.pause_resume_item);
    
    this.arrows_grey = new ImageIcon(cl.getResource("image/arrows_grey.png"));
    this.arrows_green = new ImageIcon(cl.getResource("image/arrows_green.png"));
    this.arrows_red = new ImageIcon(cl.getResource("image/arrows_red.png"));
    this.conn_val.setIcon(this.arrows_grey);
    
    this.pause_grey = new ImageIcon(cl.getResource("image/pause_grey.png"));
    this.pause_orange = new ImageIcon(cl.getResource("image/pause_orange.png"));
    this.pause_val.setIcon(this.pause_grey);
    this.pause_val.addMouseListener(new PopupMouseListener(
      this));
    
    this.time_val.setText("--- --, --:-- --");
    this.time_val.setBackground(Color.white);
    this.time_val.setOpaque(false);
    // A missing server_machine property shows as "null" in the tooltip through string
    // concatenation.
    this.time_val.setToolTipText("Time at server '" + 
      appProps.getProperty("rensalor.server_machine") + "'.");
    
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    Box bp = Box.createHorizontalBox();
    bp.add(this.time_val);
    bp.add(Box.createHorizontalStrut(5));
    bp.add(this.pause_val);
    bp.add(Box.createHorizontalStrut(5));
    bp.add(this.conn_val);
    bp.add(Box.createHorizontalStrut(10));
    
    add(bp, "East");
    try
    {
      new HeartbeatThread(this).start();
    }
    catch (Exception e)
    {
      logger.warning(e.getMessage());
    }
  }
  
  public final void onHeartbeat(ServerHBMsg svrmsg)
  {
    this.last_thump = System.currentTimeMillis();
    
    // The label text comes from the server's own time field, while last_thump uses this machine's
    // clock.
    this.last_svr_ts = timeFormat.format(new Date(svrmsg.time));
    
    this.polling = svrmsg.polling;
  }
  
  final void refreshView()
  {
    // Swing components should be changed on the event dispatch thread, so each update is posted
    // with invokeLater rather than applied on the calling thread.
    EventQueue.invokeLater(new ConnectedStatusUpdater(this));
    if (this.polling) {
      showPolling();
    } else {
      showPaused();
    }
  }
  
  final void showDisconnected()
  {
    EventQueue.invokeLater(new DisconnectedStatusUpdater(
      this));
  }
  
  public final void markConnected()
  {
    this.last_thump = System.currentTimeMillis();
    
    refreshView();
  }
  
  public final void markDisconnected()
  {
    this.last_thump = 0L;
    
    showDisconnected();
  }
  
  public final void showPaused()
  {
    EventQueue.invokeLater(new PausedStateUpdater(this));
  }
  
  public final void showPolling()
  {
    EventQueue.invokeLater(new RunningStateUpdater(this));
  }
  
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == this.pause_resume_item) {
        // The current polling flag is passed, so a bar that believes it is polling sends true and
        // a paused one sends false.
        SypbatchUI.setPaused(this.polling);
      }
    }
    catch (Exception ex)
    {
      // A failed send is logged and shown to the user in a dialog; polling is left unchanged until
      // the next heartbeat sets it.
      logger.warning(ex.getMessage());
      JOptionPane.showMessageDialog(this, 
        "Error trying to send pause/resume message.");
    }
  }
  
  public final boolean isPolling()
  {
    return this.polling;
  }
}
