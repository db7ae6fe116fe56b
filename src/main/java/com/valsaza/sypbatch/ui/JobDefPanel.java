package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.AbstractJobCmdPanel;
import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.api.TextChangedEvent;
import com.valsaza.sypbatch.api.TextChangedListener;
import com.valsaza.sypbatch.api.UndoEditListener;
import com.valsaza.sypbatch.cache.HolCalCache;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.State;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.common.Util;
import com.valsaza.sypbatch.event.JobEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * The job definition editor shown under the jobs table: every field of a job definition, its
 * dependencies and its run history. The Save item is enabled while the fields differ from the job
 * as last loaded or saved.
 */
public class JobDefPanel extends JPanel
  implements Observer, ActionListener, FocusListener, TextChangedListener, TableModelListener {

  private static Logger logger = Logger.getLogger( JobDefPanel.class.getName() );
  private static final String[] DEP_COLS = { "Depends on", "State" };
  private static final String[] HIST_COLS = { "Start", "Finish", "Duration", "Result", "State" };

  private JFrame frame;
  private JSplitPane host;
  private HolCalCache holidays;
  private JMenuItem save_item;
  private String gui_class;
  private String cli_class;

  /**
   * Name of the job as last loaded or saved; "" until a new or cloned job is saved.
   */
  private String orig_name;
  private Timestamp orig_created;
  private String orig_txt;
  private boolean dirty = false;

  /**
   * The field that last had focus, for the Edit menu's Cut, Copy and Paste.
   */
  private JTextComponent last_focused;

  private ChangeAwareTextField name_tf = new ChangeAwareTextField( 12 );
  private JComboBox strm_cb;
  private ChangeAwareTextField desc_tf = new ChangeAwareTextField( 12 );
  private JComboBox mach_cb;
  private MyCBEditor mach_ed = new MyCBEditor();
  private AbstractJobCmdPanel cmdPanel;
  private JCheckBox[] day_ck = new JCheckBox[JobDef.NUM_DAYS];
  private ChangeAwareTextField start_tf = new ChangeAwareTextField( 5 );
  private ChangeAwareTextField delay_tf = new ChangeAwareTextField( 5 );
  private ChangeAwareTextField limit_tf = new ChangeAwareTextField( 5 );
  private JCheckBox on_demand_ck = new JCheckBox( "On demand" );
  private JComboBox hol_cb;
  private ChangeAwareTextField email_tf = new ChangeAwareTextField( 12 );
  private DefaultTableModel dep_mdl = new DefaultTableModel( DEP_COLS, JobDef.MAX_DEPS );
  private JTable dep_tbl = new JTable( dep_mdl );
  private JComboBox dep_job_cb = new JComboBox();
  private CloseBox close_box = new CloseBox();

  /**
   * Run history, filled by showHistory. A right click on a row sets curr_hist_ts and
   * curr_hist_state and shows log_pop_menu for that run.
   */
  JTable hist_tbl;
  private DefaultTableModel hist_mdl = new DefaultTableModel( HIST_COLS, 0 );
  Timestamp curr_hist_ts;
  String curr_hist_state;
  JPopupMenu log_pop_menu = new JPopupMenu( "Logs" );

  /**
   * @param def the job to edit, a copy named "" to clone, or null for a new job
   * @param guiPluginClass the plug-in panel class editing the command, or null or "" for a command line
   * @param cliPluginClass the client plug-in class running the command
   * @param saveItem the Save item, enabled while there are unsaved changes
   */
  public JobDefPanel( JFrame frame, SypbatchUI ui, JobDef def, ArrayList jobNames, ArrayList holCalNames,
                      ArrayList groupNames, ArrayList machineNames, JSplitPane host, JButton holidayButton,
                      UndoEditListener undo, HolCalCache holidays, String guiPluginClass, String cliPluginClass,
                      JMenuItem saveItem ) {
    this.frame = frame;
    this.host = host;
    this.holidays = holidays;
    this.save_item = saveItem;
    this.gui_class = guiPluginClass;
    this.cli_class = cliPluginClass;

    // A plug-in class that cannot be created leaves the command to the plain text panel.
    if( guiPluginClass != null && !guiPluginClass.equals( "" )) {
      try {
        cmdPanel = (AbstractJobCmdPanel) Class.forName( guiPluginClass ).newInstance();
      } catch( Exception ex ) {
        logger.warning( ex.toString() );
      }
    }
    if( cmdPanel == null ) {
      cmdPanel = new PlainTextJobCmdPanel();
    }
    Font cmd_font = new Font( Font.MONOSPACED, Font.PLAIN, 12 );
    cmdPanel.setFont( cmd_font );
    cmdPanel.setPreferredSize( new Dimension( 400, 90 ));
    if( cmdPanel.supportsPreview() ) {
      cmdPanel.addMouseListener( new CommandPreviewListener( frame, this, cmdPanel, cmd_font ));
    }

    strm_cb = new JComboBox( groupNames.toArray() );
    mach_cb = new JComboBox( machineNames.toArray() );
    mach_cb.setEditor( mach_ed );
    mach_cb.setEditable( true );
    ArrayList cals = new ArrayList( holCalNames );
    cals.add( 0, "" );
    hol_cb = new JComboBox( cals.toArray() );
    JPanel days = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ));
    for( int i = 0; i < JobDef.NUM_DAYS; i++ ) {
      days.add( day_ck[i] = new JCheckBox( SypbatchUI.DAY_NAMES[i] ));
    }
    Box cal_box = Box.createHorizontalBox();
    cal_box.add( hol_cb );
    cal_box.add( holidayButton );

    // Dependencies: one row per possible parent; a row with no job is unused.
    dep_job_cb.setModel( new DefaultComboBoxModel( depChoices( jobNames )));
    dep_tbl.getColumnModel().getColumn( 0 ).setCellEditor( new DefaultCellEditor( dep_job_cb ));
    dep_tbl.getColumnModel().getColumn( 1 ).setCellEditor(
      new DefaultCellEditor( new JComboBox( new String[] { State.SUCC, State.FAIL })));

    hist_tbl = new JTable( hist_mdl );
    hist_tbl.setDefaultRenderer( Object.class, new HistCellRenderer() );
    hist_tbl.setDefaultEditor( Object.class, null );
    hist_tbl.addMouseListener( new HistoryRightClickListener( this ));
    log_pop_menu.add( createLogItem( "Get Stderr Log...", "stderr" ));
    log_pop_menu.add( createLogItem( "Get Stdout Log...", "stdout" ));
    log_pop_menu.add( createLogItem( "Get OS Error...", "oserr" ));

    JPanel form = new JPanel( new GridBagLayout() );
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets( 2, 3, 2, 3 );
    addRow( form, gbc, 0, "Name:", name_tf, "Group:", strm_cb );
    addRow( form, gbc, 1, "Description:", desc_tf, "E-mail:", email_tf );
    addRow( form, gbc, 2, "Client:", mach_cb, "Calendar:", cal_box );
    addRow( form, gbc, 3, "Command:", cmdPanel, null, null );
    addRow( form, gbc, 4, "Days:", days, null, null );
    addRow( form, gbc, 5, "Start time:", start_tf, "Max delay (min):", delay_tf );
    addRow( form, gbc, 6, "Time limit (min):", limit_tf, "", on_demand_ck );

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab( "Dependencies", new JScrollPane( dep_tbl ));
    tabs.addTab( "Run History", new JScrollPane( hist_tbl ));
    tabs.setPreferredSize( new Dimension( 260, 200 ));

    Box top = Box.createHorizontalBox();
    top.add( new JLabel( "Job Definition" ));
    top.add( Box.createHorizontalGlue() );
    close_box.setToolTipText( "Close job definition" );
    top.add( close_box );

    setLayout( new BorderLayout( 5, 5 ));
    setBorder( BorderFactory.createEmptyBorder( 3, 5, 5, 5 ));
    add( top, BorderLayout.PAGE_START );
    add( form, BorderLayout.CENTER );
    add( tabs, BorderLayout.LINE_END );

    // Loaded before the listeners are attached, so loading is neither an edit nor undoable.
    setJob( def );

    ChangeAwareTextField[] fields = { name_tf, desc_tf, mach_ed, start_tf, delay_tf, limit_tf, email_tf };
    for( int i = 0; i < fields.length; i++ ) {
      fields[i].addTextChangedListener( this );
      fields[i].addFocusListener( this );
      fields[i].getDocument().addUndoableEditListener( undo );
    }
    cmdPanel.addTextChangedListener( this );
    cmdPanel.addFocusListener( this );
    cmdPanel.addUndoableEditListener( undo );
    strm_cb.addActionListener( this );
    mach_cb.addActionListener( this );
    hol_cb.addActionListener( this );
    on_demand_ck.addActionListener( this );
    for( int i = 0; i < JobDef.NUM_DAYS; i++ ) {
      day_ck[i].addActionListener( this );
    }
    dep_mdl.addTableModelListener( this );
    close_box.addActionListener( this );
  }

  /**
   * Loads a job into the fields; null loads the defaults of a new job. The job's run history is
   * requested from the server.
   */
  final void setJob( JobDef def ) {
    if( def == null ) {
      def = new JobDef( "" );
    }
    orig_name = def.name;
    orig_created = def.created;
    name_tf.initText( def.name );
    Stream strm = def.strm_id == null ? null : SypbatchUI.getStreamById( def.strm_id );
    strm_cb.setSelectedItem( strm == null ? StreamTreeRoot.NAME : strm.name );
    desc_tf.initText( def.desc );
    mach_cb.setSelectedItem( def.mach );
    cmdPanel.initText( def.comm );
    for( int i = 0; i < JobDef.NUM_DAYS; i++ ) {
      day_ck[i].setSelected( def.days[i] );
    }
    start_tf.initText( def.start_time );
    delay_tf.initText( String.valueOf( def.max_delay ));
    limit_tf.initText( String.valueOf( def.limit ));
    on_demand_ck.setSelected( def.on_demand );
    hol_cb.setSelectedItem( def.hol_name == null ? "" : def.hol_name );
    email_tf.initText( def.email_addr );
    for( int i = 0; i < JobDef.MAX_DEPS; i++ ) {
      Dependency dep = i < def.deps.size() ? (Dependency) def.deps.get( i ) : null;
      dep_mdl.setValueAt( dep == null ? "" : dep.job, i, 0 );
      dep_mdl.setValueAt( dep == null ? State.SUCC : dep.state, i, 1 );
    }
    hist_mdl.setRowCount( 0 );
    orig_txt = fieldsText();
    checkDirty();

    if( !orig_name.equals( "" )) {
      try {
        SypbatchUI.getServerConnection().requestHistory( orig_name );
      } catch( Exception ex ) {
        logger.warning( ex.toString() );
      }
    }
  }

  /**
   * Validates the fields and sends the job: a new or cloned job is loaded, an edited or renamed
   * one is updated under its old name. The job then counts as saved.
   *
   * @param close whether to close the panel once the job is sent
   */
  final void save( boolean close ) {
    JobDef jd;
    try {
      jd = buildJobDef();
      if( !jd.name.equals( orig_name ) && SypbatchUI.jobStore.getJobDef( jd.name ) != null ) {
        throw new SypbatchException( "A job named '" + jd.name + "' already exists." );
      }
      if( orig_name.equals( "" )) {
        SypbatchUI.getServerConnection().loadJob( jd );
      } else {
        SypbatchUI.getServerConnection().updateJobDef( orig_name, jd );
      }
    } catch( SypbatchException se ) {
      JOptionPane.showMessageDialog( frame, se.getMessage(), "Job Not Saved", JOptionPane.ERROR_MESSAGE );
      return;
    } catch( Exception ex ) {
      JOptionPane.showMessageDialog( frame, ex.toString(), "Error Saving Job!", JOptionPane.ERROR_MESSAGE );
      return;
    }
    orig_name = jd.name;
    orig_txt = fieldsText();
    checkDirty();
    if( close ) {
      close();
    } else {
      SypbatchUI.focusJobTable();
    }
  }

  private JobDef buildJobDef() throws SypbatchException {
    if( dep_tbl.isEditing() ) {
      dep_tbl.getCellEditor().stopCellEditing();
    }
    String name = name_tf.getText();
    Util.validateTextField( "^[A-Za-z0-9_.\\-]{1,32}$", name,
      "Job name must be 1-32 letters, digits, dots, dashes or underlines." );
    Util.validateTextField( "^[^\\s]+$", mach_ed.getText(), "Client may not be empty or contain spaces." );
    cmdPanel.validateCommand();
    Util.validateTextField( "^([01][0-9]|2[0-3]):[0-5][0-9]$", start_tf.getText(),
      "Start time must be HH:MM, from 00:00 to 23:59." );
    Util.validateTextField( "^[0-9]{1,5}$", delay_tf.getText(), "Max delay must be a number of minutes." );
    Util.validateTextField( "^[0-9]{1,5}$", limit_tf.getText(), "Time limit must be a number of minutes." );
    Util.validateTextField( "^([^\\s@]+@[^\\s@]+)?$", email_tf.getText(), "E-mail address is not valid." );

    boolean[] days = new boolean[JobDef.NUM_DAYS];
    for( int i = 0; i < JobDef.NUM_DAYS; i++ ) {
      days[i] = day_ck[i].isSelected();
    }
    ArrayList deps = new ArrayList();
    for( int i = 0; i < JobDef.MAX_DEPS; i++ ) {
      String job = (String) dep_mdl.getValueAt( i, 0 );
      if( job != null && !job.equals( "" )) {
        if( job.equals( name )) {
          throw new SypbatchException( "A job cannot depend on itself." );
        }
        deps.add( new Dependency( job, (String) dep_mdl.getValueAt( i, 1 )));
      }
    }
    return new JobDef( name, SypbatchUI.getStreamId( (String) strm_cb.getSelectedItem() ), desc_tf.getText(),
      mach_ed.getText(), cmdPanel.getText(), days, start_tf.getText(), Integer.parseInt( delay_tf.getText() ),
      Integer.parseInt( limit_tf.getText() ), on_demand_ck.isSelected(), (String) hol_cb.getSelectedItem(),
      email_tf.getText(), gui_class, cli_class, deps, orig_created );
  }

  /**
   * In case of unsaved changes, asks whether to save them first.
   *
   * @return whether the panel closed
   */
  final boolean tryClose() {
    if( !dirty ) {
      close();
    } else {
      int answer = JOptionPane.showConfirmDialog( frame, "Save the changes to this job before closing?",
        "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
      if( answer == JOptionPane.YES_OPTION ) {
        save( true );
      } else if( answer == JOptionPane.NO_OPTION ) {
        close();
      }
    }
    return getParent() == null;
  }

  private void close() {
    host.setBottomComponent( null );
    SypbatchUI.jobStore.deleteObserver( this );
    save_item.setEnabled( false );
  }

  /**
   * Re-evaluates the unsaved state after an undo or redo.
   */
  final void refresh() {
    checkDirty();
  }

  final void cut() {
    if( last_focused != null ) {
      last_focused.cut();
      checkDirty();
    }
  }

  final void copy() {
    if( last_focused != null ) {
      last_focused.copy();
    }
  }

  final void paste() {
    if( last_focused != null ) {
      last_focused.paste();
      checkDirty();
    }
  }

  /**
   * @return the holiday calendar chosen for the job, or null for none
   */
  final HolCal getHolCal() {
    return holidays.getCopy( (String) hol_cb.getSelectedItem() );
  }

  /**
   * @param rows start, finish, duration, result and state of each run, as strings
   */
  final void showHistory( Object[][] rows ) {
    hist_mdl.setDataVector( rows, HIST_COLS );
  }

  /**
   * Job definition changes: keeps the dependency choices current. The job under edit, when it has
   * no unsaved changes, is reloaded from the cache, or closed when deleted.
   */
  public void update( Observable o, Object arg ) {
    JobEntry entry = (JobEntry) arg;
    // A rename carries the old name; other entries carry "".
    String old_name = entry.oldName.equals( "" ) ? entry.jobDef.name : entry.oldName;
    dep_job_cb.setModel( new DefaultComboBoxModel( depChoices( SypbatchUI.jobStore.getJobNames() )));
    if( !dirty && !orig_name.equals( "" )
        && ( old_name.equals( orig_name ) || entry.jobDef.name.equals( orig_name ))) {
      if( entry.action == 0 ) {
        SypbatchUI.refreshJobDefPanel( entry.jobDef.name );
      } else {
        SypbatchUI.closeJobDefPanel();
      }
    }
  }

  public void actionPerformed( ActionEvent e ) {
    if( e.getSource() == close_box ) {
      SypbatchUI.closeJobDefPanel();
    } else if( e.getSource() instanceof JMenuItem ) {
      // A log item: the command holds the log type.
      try {
        SypbatchUI.getServerConnection().requestLog( orig_name, e.getActionCommand(), curr_hist_state, curr_hist_ts );
      } catch( Exception ex ) {
        JOptionPane.showMessageDialog( frame, ex.toString(), "Error Requesting Log!", JOptionPane.ERROR_MESSAGE );
      }
    } else {
      checkDirty();
    }
  }

  public void textChanged( TextChangedEvent ev ) {
    checkDirty();
  }

  public void tableChanged( TableModelEvent e ) {
    checkDirty();
  }

  public void focusGained( FocusEvent e ) {
    if( e.getComponent() instanceof JTextComponent ) {
      last_focused = (JTextComponent) e.getComponent();
    }
  }

  public void focusLost( FocusEvent e ) {}

  private void checkDirty() {
    dirty = !fieldsText().equals( orig_txt );
    save_item.setEnabled( dirty );
  }

  /**
   * All field values in one string, to compare with the job as loaded or saved.
   */
  private String fieldsText() {
    Object[] vals = { name_tf.getText(), strm_cb.getSelectedItem(), desc_tf.getText(), mach_ed.getText(),
      cmdPanel.getText(), start_tf.getText(), delay_tf.getText(), limit_tf.getText(), on_demand_ck.isSelected(),
      hol_cb.getSelectedItem(), email_tf.getText(), dep_mdl.getDataVector() };
    StringBuilder sb = new StringBuilder( Arrays.asList( vals ).toString() );
    for( int i = 0; i < JobDef.NUM_DAYS; i++ ) {
      sb.append( day_ck[i].isSelected() );
    }
    return sb.toString();
  }

  private static Object[] depChoices( ArrayList jobNames ) {
    ArrayList choices = new ArrayList( jobNames );
    choices.add( 0, "" );
    return choices.toArray();
  }

  private JMenuItem createLogItem( String text, String type ) {
    JMenuItem item = new JMenuItem( text, new ImageIcon( this.getClass().getClassLoader().getResource( "image/log.png" )));
    item.setActionCommand( type );
    item.addActionListener( this );
    return item;
  }

  private static void addRow( JPanel p, GridBagConstraints gbc, int y, String lbl1, Component c1, String lbl2, Component c2 ) {
    gbc.gridy = y;
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    p.add( new JLabel( lbl1 ), gbc );
    gbc.gridx = 1;
    gbc.gridwidth = c2 == null ? 3 : 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    p.add( c1, gbc );
    if( c2 != null ) {
      gbc.gridx = 2;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.NONE;
      p.add( new JLabel( lbl2 ), gbc );
      gbc.gridx = 3;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      p.add( c2, gbc );
    }
  }
}
