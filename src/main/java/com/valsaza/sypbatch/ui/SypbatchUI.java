/*
 * Builds and drives the desktop client's main window, or, when given two command-line arguments,
 * sends one request to the server and exits. Both modes keep a single static ServerConnection and
 * share static caches for job definitions, job states, holidays, batch dates and streams. The GUI
 * constructor wires menus, toolbar, stream tree, client table and job table, and registers the
 * views as observers of the caches so they follow cache changes. User actions reach
 * actionPerformed, which dispatches on the event source and, for the job popup, on a short code
 * looked up from the item text, then forwards requests through the connection. Static helpers
 * reach widgets through the static instance field, and every filter change ends in applyFilters,
 * which pushes the combined criteria into the job table model.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.AbstractJobCmdPanel;
import com.valsaza.sypbatch.api.RedoAction;
import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.api.UndoAction;
import com.valsaza.sypbatch.api.UndoEditListener;
import com.valsaza.sypbatch.cache.BatchDateCache;
import com.valsaza.sypbatch.cache.HolCalCache;
import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.cache.JobStateCache;
import com.valsaza.sypbatch.cache.StreamCache;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.MyColor;
import com.valsaza.sypbatch.common.PluginLoader;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.common.Util;
import com.valsaza.sypbatch.common.msg.ReplyMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;

import rensalor.RensaLorException;

// The GUI client
public class SypbatchUI implements FilterListener, ActionListener {
    
    private static Logger logger = Logger.getLogger(SypbatchUI.class.getName());
    
    /**
     * Set by main in both modes. In command-line mode it is the bare instance, so the widget and
     * work fields that the static helpers below read through it stay null.
     */
    static SypbatchUI instance = null;
    private UndoAction undoAction;
    private RedoAction redoAction;
    /**
     * One UndoManager backs both the undo and the redo action. The edit listener built from them
     * is handed to every JobDefPanel, so edits made there are recorded here.
     */
    private UndoManager undoManager;
    private UndoEditListener undoEditListener;
    
    // Data stores
    protected static JobDefCache jobStore = new JobDefCache();
    /**
     * Job state cache, observed by the job table model and the state button bar. setPaused also
     * queries it for RUNN and PEND names.
     */
    protected static JobStateCache jobStatusStore = new JobStateCache();
    protected static HolCalCache holidayStore = new HolCalCache();
    protected static BatchDateCache batchDateStore = new BatchDateCache();
    /**
     * Stream (group) cache behind the tree model. isStreamConnected, getStream, getStreamById and
     * getStreamId resolve names and ids through it.
     */
    protected static StreamCache streamStore = new StreamCache();
    
    /**
     * Assigned by main in both modes after the instance exists. getServerConnection throws while
     * it is still null.
     */
    protected static ServerConnection serverConnection = null;
    
    // Constants
    public static final String[] DAY_NAMES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    
    // GUI widgets
    protected JFrame frame = null;
    protected JobTable jobTable = null;
    JScrollPane jobScrollPane = null;
    private JobTableModel jobTableModel = null;
    private MachineTable machineTable = null;
    protected MachineTableModel machineTableModel = null;
    /**
     * Right-click job popup. showActionPopup switches its items on and off for the state of the
     * clicked job before showing it.
     */
    private JPopupMenu actionsPopup = null;
    private StreamTree streamTree = null;
    private StreamTreeModel streamTreeModel = null;
    private FilterTextArea filterTextArea = null;
    JPanel jobPanel = null;
    private StateButtonBar stateButtonBar = null;
    private JButton newJobButton;
    private OnDemandToggleBtn onDemandToggle;
    private ConnGraphToggleBtn connGraphToggle;
    private JToggleButton searchToggle;
    private JButton holidayButton;
    /**
     * A second calendar button, loaded through the instance's own class loader and handed to each
     * JobDefPanel rather than placed on the toolbar. actionPerformed treats it the same as
     * holidayButton.
     */
    private JButton holidayButtonAlt;
    
    // Menus
    private JMenuItem newCommandLineJobItem;
    private JMenuItem newGroupItem;
    private JMenuItem saveJobItem;
    private JMenuItem exitItem;
    private JMenuItem cutItem;
    private JMenuItem copyItem;
    private JMenuItem pasteItem;
    private JMenuItem fullTextSearchItem;
    private JMenuItem helpContentsItem;
    private JMenuItem aboutItem;
    private JMenuItem browseForumItem;
    private JMenuItem manageHolidaysItem;
    JMenuItem exportJobDataItem;
    JMenuItem importJobDataItem;
    JMenuItem pauseScheduleItem;
    JMenuItem shutDownItem;
    private JMenuItem checkUpdatesItem;
    private JMenuItem serverConnectionItem;
    /**
     * Filled by loadPluginMenu with one PluginAction per plug-in panel class it finds.
     */
    private JMenu newPluginJobMenu;
    
    /**
     * Panel shown below the jobs. showJobDefPanel replaces it with a new one rather than reusing
     * it, and only the current panel observes jobStore.
     */
    protected JobDefPanel jobDefPanel;
    private JSplitPane jobSplitPane;
    private JSplitPane mainSplitPane;
    private SearchPanel searchPanel;
    protected ServerStatusBar serverStatusBar;
    
    private JPopupMenu dependencyPopup;
    /**
     * Recreated by every showDependencyPopup call. actionPerformed recognises it by identity, so
     * it must be the item currently in the popup.
     */
    private JMenuItem removeDependencyItem;
    
    // Context menu support
    private HashMap actionCodes = new HashMap();
    /**
     * Filled by createNamedMenuItem, keyed by item text. The keys must match the texts used in
     * actionCodes and in enabledActionsByState.
     */
    private HashMap menuItemsByName = new HashMap();
    /**
     * Maps a job state code to the array of popup item texts allowed in that state.
     */
    private HashMap enabledActionsByState = new HashMap();
    
    // Work variables
    private String dependencyParentJob;
    private String dependencyChildJob;
    /**
     * Last job name passed to selectJob. It starts null, so the first selected job always reloads
     * an open panel.
     */
    private String selectedJobName;
    
    /**
     * Set by the GUI constructor only. createMenuItem, createNamedMenuItem and showDependencyPopup
     * read it, so they work only after GUI construction.
     */
    private static ClassLoader classLoader;
    
    /**
     * Loaded in main before either mode starts. It is passed to the connection and the status bar,
     * and it is updated from the connection settings dialog.
     */
    private static Properties uiConfig;
    
    /**
     * Both pause icons are loaded once in the constructor. Being package-private, other classes in
     * this package can reach them.
     */
    ImageIcon pauseOrangeIcon;
    ImageIcon pauseGreyIcon;
    
    /**
     * Two arguments select command-line mode; any other count starts the GUI. Any exception raised
     * during startup is logged and shown in a fatal-error dialog, and no retry follows.
     */
    public static void main (String argv[]) {
        try {
            // Startup waits three seconds in both modes before any look-and-feel or configuration
            // work.
            Thread.sleep(3000);
            
            try {
                // The selection colour key is placed in the defaults before the look and feel is
                // installed.
                UIManager.put("nimbusSelectionBackground", MyColor.BKGD_DK);
                
                UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
                // Nimbus is installed only if the platform lists it; otherwise the default look
                // and feel stays. Any failure here is only logged, and startup continues.
                for (int idx = 0, len = installedLookAndFeels.length; idx < len; idx++) {
                    UIManager.LookAndFeelInfo info = installedLookAndFeels[idx];
                    if ("Nimbus".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
            } catch (Exception exception) {
                logger.warning("Unsupported L&F. Ignoring...");
            }
            
            // First, set up config properties...
            uiConfig = (new UIConfig()).loadConfig("gui");
            
            // Second, start application mode...
            if (argv.length == 2) { // Command line mode
                // The bare constructor builds no widgets. The two arguments are passed in order to
                // requestCommandLine, and the process exits with status 0 once that call returns.
                instance = new SypbatchUI((byte) 0);
                serverConnection = new ServerConnection(instance, uiConfig);
                serverConnection.requestCommandLine(argv[0], argv[1]);
                System.exit(0);
            } else { // GUI mode
                // The constructor builds and shows the whole window before the connection is
                // created, so the connection receives an instance whose widgets already exist. A
                // separate thread then runs MidnightWatcher.
                instance = new SypbatchUI();
                serverConnection = new ServerConnection(instance, uiConfig);
                (new Thread(new MidnightWatcher())).start();
            }
        } catch (Exception ex) {
            logger.warning(ex.getMessage());
            // The dialog passes a null parent, since the frame may not exist when startup fails.
            JOptionPane.showMessageDialog(null, "A fatal error occurred.  Please check you configuration.\n\n:" + ex.toString(),
                    "Fatal Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    // Bare instance for command line mode; no GUI is built.
    private SypbatchUI(byte commandLineMode) {}
    
    /**
     * Builds the window in a fixed order: the action maps and job popup, the menus, help, the
     * tables, the toolbar widgets, the tree, the filters, the observer wiring and the layout, and
     * finally it packs and shows the frame. The class loader is stored first, because every icon
     * lookup below reads the static field.
     */
    private SypbatchUI() {
        classLoader = this.getClass().getClassLoader();
        frame = new JFrame("Job2Do");
        // Window close goes through MainWindowCloser, which gets this instance; the Exit menu item
        // instead exits directly in actionPerformed.
        frame.addWindowListener(new MainWindowCloser(this));
        frame.setLocation(100, 100);
        
        String[] images = {
            "image/j2d32.png",
            "image/j2d64.png",
            "image/j2d128.png",
            "image/j2d256.png"
        };
        // Several icon sizes are supplied so the platform can pick the best fit for each place it
        // shows the window icon.
        frame.setIconImages(Util.getIconImages(images));
        
        // Example: the popup text "Suspend" maps to "susp", which actionPerformed sends through
        // requestAction. "Get OS Error..." maps to itself and is matched as text further down.
        actionCodes.put("Start", "strt");
        actionCodes.put("Set to Pend", "pend");
        actionCodes.put("Set to Success", "succ");
        actionCodes.put("Set to Failure", "fail");
        actionCodes.put("Suspend", "susp");
        actionCodes.put("Unsuspend", "unsu");
        actionCodes.put("Deactivate", "deac");
        actionCodes.put("Reactivate", "reac");
        actionCodes.put("Delete", "dele");
        actionCodes.put("Kill", "kill");
        actionCodes.put("Reset", "rset");
        actionCodes.put("Clone", "clon");
        actionCodes.put("Get Stderr Log...", "Get Stderr Log...");
        actionCodes.put("Get Stdout Log...", "Get Stdout Log...");
        actionCodes.put("Get OS Error...", "Get OS Error...");
        actionCodes.put("Cut", "Cut");
        actionCodes.put("Copy", "Copy");
        actionCodes.put("Paste", "Paste");
        
        // Build job actions popup...
        actionsPopup = new JPopupMenu("Actions");
        // Each item is also recorded in menuItemsByName under its text. The text passed here must
        // match the keys in actionCodes and enabledActionsByState, or the item can never be
        // enabled or dispatched.
        actionsPopup.add(createNamedMenuItem("Start", "image/start.png"));
        actionsPopup.add(createNamedMenuItem("Set to Pend", "image/pend.png"));
        actionsPopup.add(createNamedMenuItem("Set to Success", "image/succ.png"));
        actionsPopup.add(createNamedMenuItem("Set to Failure", "image/fail.png"));
        actionsPopup.add(createNamedMenuItem("Suspend", "image/susp.png"));
        actionsPopup.add(createNamedMenuItem("Unsuspend", "image/unsusp.png"));
        actionsPopup.add(createNamedMenuItem("Deactivate", "image/deac.png"));
        actionsPopup.add(createNamedMenuItem("Reactivate", "image/reac.png"));
        actionsPopup.add(createNamedMenuItem("Delete", "image/delete.png"));
        actionsPopup.add(createNamedMenuItem("Kill", "image/kill.png"));
        actionsPopup.add(createNamedMenuItem("Reset", "image/reset.png"));
        actionsPopup.addSeparator();
        actionsPopup.add(createNamedMenuItem("Clone", "image/clone.png"));
        actionsPopup.addSeparator();
        actionsPopup.add(createNamedMenuItem("Get Stderr Log...", "image/log.png"));
        actionsPopup.add(createNamedMenuItem("Get Stdout Log...", "image/log.png"));
        actionsPopup.add(createNamedMenuItem("Get OS Error...", "image/log.png"));
        
        // Actions enabled per job state.
        SwingUtilities.updateComponentTreeUI(actionsPopup);
        // Each entry lists the items showActionPopup enables for that state. For example, a RUNN
        // job gets only Kill and Clone, and Kill is still switched off when the job's client is
        // not in state 1.
        enabledActionsByState.put("REDY", new String[] {"Set to Pend", "Suspend", "Start", "Deactivate", "Delete", "Clone"});
        enabledActionsByState.put("RUNN", new String[] {"Kill", "Clone"});
        enabledActionsByState.put("SUCC", new String[] {"Set to Failure", "Start", "Suspend", "Deactivate",
                "Delete", "Clone", "Get Stderr Log...", "Get Stdout Log...", "Get OS Error..."});
        enabledActionsByState.put("FAIL", new String[] {"Set to Success", "Start", "Suspend", "Deactivate",
                "Delete", "Clone", "Get Stderr Log...", "Get Stdout Log...", "Get OS Error..."});
        enabledActionsByState.put("DEAD", new String[] {"Set to Success", "Set to Failure", "Deactivate",
                "Delete", "Clone", "Reset", "Get Stderr Log...", "Get Stdout Log...", "Get OS Error..."});
        enabledActionsByState.put("DEAC", new String[] {"Reactivate", "Delete", "Clone"});
        enabledActionsByState.put("SUSP", new String[] {"Unsuspend", "Delete", "Clone"});
        enabledActionsByState.put("PEND", new String[] {"Start", "Suspend", "Deactivate", "Delete", "Clone", "Reset"});
        enabledActionsByState.put("WSTR", new String[] {"Reset", "Clone"});
        enabledActionsByState.put("WKIL", new String[] {"Reset", "Clone"});
        
        // Build main menu...
        JMenu fileMenu = createMenu("File", KeyEvent.VK_F);
        // Export starts disabled, like import, save, pause and shut-down below; nothing in this
        // class enables any of them directly.
        fileMenu.add(exportJobDataItem = createMenuItem("Export Job Data...", KeyEvent.VK_E, "image/dbexport.png"));
        exportJobDataItem.setEnabled(false);
        exportJobDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        fileMenu.add(importJobDataItem = createMenuItem("Import Job Data...", KeyEvent.VK_I, "image/dbimport.png"));
        importJobDataItem.setEnabled(false);
        importJobDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        fileMenu.add(exitItem = createMenuItem("Exit", KeyEvent.VK_X, null));
        // Exit uses Ctrl+Q as its accelerator, while X is only its mnemonic inside the File menu.
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        
        JMenu editMenu = createMenu("Edit", KeyEvent.VK_E);
        // The undo and redo actions share this manager. The listener also gets the edit menu, and
        // the two actions are then linked to each other.
        undoManager = new UndoManager();
        undoAction = new MyUndoAction(undoManager);
        undoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
        redoAction = new MyRedoAction(undoManager);
        redoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
        undoEditListener = new UndoEditListener(undoAction, redoAction, undoManager, editMenu);

        undoAction.setRedoAction(redoAction);
        redoAction.setUndoAction(undoAction);
        
        editMenu.add(undoAction);
        editMenu.add(redoAction);
        editMenu.addSeparator();
        // Cut, Copy and Paste match no source test in actionPerformed, so they fall into the popup
        // branch. There their text maps to itself in actionCodes and is forwarded to the job
        // definition panel, if one exists.
        editMenu.add(cutItem = createMenuItem("Cut", KeyEvent.VK_T, "image/cut.png"));
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        editMenu.add(copyItem = createMenuItem("Copy", KeyEvent.VK_C, "image/copy.png"));
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        editMenu.add(pasteItem = createMenuItem("Paste", KeyEvent.VK_P, "image/paste.png"));
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        
        JMenu jobsMenu = createMenu("Jobs", KeyEvent.VK_J);
        jobsMenu.add(newCommandLineJobItem = createMenuItem("New Command Line Job", KeyEvent.VK_N, "image/new.png"));
        newCommandLineJobItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        // The plug-in submenu must exist before loadPluginMenu fills it, which is why it is
        // created and given its icon first.
        newPluginJobMenu = new JMenu("New Plug-In Job");
        newPluginJobMenu.setMnemonic(KeyEvent.VK_P);
        newPluginJobMenu.setIcon(new ImageIcon(classLoader.getResource("image/plugin.png")));
        loadPluginMenu();
        jobsMenu.add(newPluginJobMenu);
        // Save starts disabled. The same item is handed to every JobDefPanel, which receives it
        // for its own use.
        jobsMenu.add(saveJobItem = createMenuItem("Save Job", KeyEvent.VK_S, "image/disk.png"));
        saveJobItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveJobItem.setEnabled(false);
        jobsMenu.add(newGroupItem = createMenuItem("New Group...", KeyEvent.VK_G, "image/newgroup.png"));
        newGroupItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
        
        JMenu toolsMenu = createMenu("Tools", KeyEvent.VK_T);
        toolsMenu.add(fullTextSearchItem = createMenuItem("Full Text Search...", KeyEvent.VK_S, "image/binoc.png"));
        fullTextSearchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        toolsMenu.add(manageHolidaysItem = createMenuItem("Manage Holidays...", KeyEvent.VK_M, "image/cal.png"));
        manageHolidaysItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        toolsMenu.add(serverConnectionItem = createMenuItem("Server Connection...", KeyEvent.VK_C, "image/server.png"));
        // The pause item starts with the grey icon; the orange and grey icons are both kept in
        // fields for later use.
        toolsMenu.add(pauseScheduleItem = createMenuItem("Pause Schedule Polling", KeyEvent.VK_P, "image/pause_grey.png"));
        pauseOrangeIcon = new ImageIcon(classLoader.getResource("image/pause_orange.png"));
        pauseGreyIcon = new ImageIcon(classLoader.getResource("image/pause_grey.png"));
        pauseScheduleItem.setEnabled(false);
        pauseScheduleItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        toolsMenu.add(shutDownItem = createMenuItem("Shut Down Server...", KeyEvent.VK_S, "image/shutdown.png"));
        shutDownItem.setEnabled(false);
        
        JMenu helpMenu = createMenu("Help", KeyEvent.VK_H);
        // Built directly rather than through createMenuItem, so this class is not its action
        // listener. Its only handler is the help broker attached below, and if help setup fails
        // the item does nothing.
        helpContentsItem = new JMenuItem("Help Contents", new ImageIcon(classLoader.getResource("image/help.png")));
        helpContentsItem.setMnemonic(KeyEvent.VK_H);
        helpContentsItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
        helpMenu.add(helpContentsItem);
        helpMenu.add(aboutItem = createMenuItem("About Job2Do", KeyEvent.VK_A, "image/about.png"));
        helpMenu.add(browseForumItem = createMenuItem("Browse Job2Do Online Forum...", KeyEvent.VK_F, null));
        helpMenu.add(checkUpdatesItem = createMenuItem("Check for Updates...", KeyEvent.VK_U, null));
        
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(jobsMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);
        frame.setJMenuBar(menuBar);
        
        // Created empty; showDependencyPopup fills it with a single item each time it is shown.
        dependencyPopup = new JPopupMenu("Delete");
        
        // Set up Help
        try {
            // The help set is resolved relative to this class's package. Any failure is only
            // logged, and the rest of the window is still built.
            URL hsURL = this.getClass().getResource("help/help.hs");
            HelpSet hs = new HelpSet(null, hsURL);
            HelpBroker hb = hs.createHelpBroker();
            CSH.DisplayHelpFromSource src = new CSH.DisplayHelpFromSource(hb);
            helpContentsItem.addActionListener(src);
        } catch (Exception ex) {
            logger.warning(ex.getMessage());
        }
        
        // Jobs table.
        jobTableModel = new JobTableModel(jobStatusStore, jobStore, this);
        jobTable = new JobTable(jobTableModel);
        jobTableModel.table = jobTable;
        // The job table is told when the dependency popup is shown or hidden.
        dependencyPopup.addPopupMenuListener(jobTable);
        
        // Clients table.
        machineTableModel = new MachineTableModel(jobStore);
        machineTable = new MachineTable(machineTableModel);
        // The client table, like the tree, filter text, state bar, toggles and search panel,
        // reports filter changes to filtered.
        machineTable.addFilterListener(this);
        
        // Toolbar buttons.
        newJobButton = createToolButton("new", "Create new job", classLoader);
        onDemandToggle = new OnDemandToggleBtn(classLoader);
        onDemandToggle.addFilterListener(this);
        connGraphToggle = new ConnGraphToggleBtn(classLoader);
        connGraphToggle.addFilterListener(this);
        // Styled like the tool buttons but as a toggle, with three icons: normal, rollover and
        // selected. Its selected state decides whether the search panel is shown.
        searchToggle = new JToggleButton(new ImageIcon(classLoader.getResource("image/binoc.png")), false);
        searchToggle.setRolloverIcon(new ImageIcon(classLoader.getResource("image/binoc_roll.png")));
        searchToggle.setSelectedIcon(new ImageIcon(classLoader.getResource("image/binoc_down.png")));
        searchToggle.setContentAreaFilled(false);
        searchToggle.setBorderPainted(false);
        searchToggle.setFocusable(false);
        searchToggle.setMaximumSize(new Dimension(24, 24));
        searchToggle.setPreferredSize(new Dimension(24, 24));
        searchToggle.setMinimumSize(new Dimension(24, 24));
        searchToggle.setToolTipText("Toggle display of full text search box");
        searchToggle.addActionListener(this);
        holidayButton = createToolButton("cal", "Bring up holiday management dialog", classLoader);
        holidayButtonAlt = createToolButton("cal", "Bring up holiday management dialog", this.getClass().getClassLoader());
        
        // Stream hierarchy
        streamTreeModel = new StreamTreeModel(streamStore);
        // The tree shows its root and root handles, accepts drops onto nodes through
        // StreamTransferHandler, and allows several separate selections. Each selected path counts
        // in getSelectedStreamNames.
        streamTree = new StreamTree(frame, streamTreeModel);
        streamTree.setRootVisible(true);
        streamTree.setShowsRootHandles(true);
        streamTree.setDragEnabled(true);
        streamTree.setDropMode(DropMode.ON);
        streamTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        streamTree.setTransferHandler(new StreamTransferHandler(this));
        streamTree.addFilterListener(this);
        
        // One group icon is used for closed, open and leaf nodes, so every stream looks the same
        // whatever its children.
        ImageIcon icon = new ImageIcon(classLoader.getResource("image/group.png"));
        StreamCellRenderer renderer = new StreamCellRenderer();
        renderer.setClosedIcon(icon);
        renderer.setOpenIcon(icon);
        renderer.setLeafIcon(icon);
        streamTree.setCellRenderer(renderer);
        
        // Filter text area
        filterTextArea = new FilterTextArea();
        filterTextArea.addFilterListener(this);
        filterTextArea.setToolTipText("Filter on job name using text typed here.");
        
        // State buttons
        stateButtonBar = new StateButtonBar(jobStore, jobStatusStore);
        stateButtonBar.addFilterListener(this);
        
        // The job definition cache feeds four views, the state cache two, and the stream cache the
        // tree model. A new view must be registered here to see cache changes; showJobDefPanel
        // adds and removes the panel itself.
        jobStore.addObserver(jobTableModel);
        jobStore.addObserver(machineTableModel);
        jobStore.addObserver(stateButtonBar);
        jobStore.addObserver(jobTable);
        jobStatusStore.addObserver(jobTableModel);
        jobStatusStore.addObserver(stateButtonBar);
        streamStore.addObserver(streamTreeModel);
        
        // The filter field's minimum, preferred and maximum sizes are all fixed at its preferred
        // size, so the toolbar layout can neither stretch nor squeeze it.
        Dimension preferredTextSize = filterTextArea.getPreferredSize();
        filterTextArea.setMaximumSize(preferredTextSize);
        filterTextArea.setPreferredSize(preferredTextSize);
        filterTextArea.setMinimumSize(preferredTextSize);
        
        // Toolbar
        JToolBar navToolbar = new JToolBar("Tools") {
            // Paints a vertical gradient from a lighter shade at the top to the base background
            // colour at the bottom, across the full toolbar. The original paint is restored
            // afterwards, so later painting with the same Graphics is unaffected.
            @Override
            protected void paintComponent(Graphics graph) {
                Graphics2D g2d = (Graphics2D) graph;
                Paint origPaint = g2d.getPaint();
                Paint paint = new GradientPaint(0.0f, 0.0f, MyColor.BKGD_LT.brighter(), 0.0f, getHeight(), MyColor.BKGD_LT);
                g2d.setPaint(paint);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                g2d.setPaint(origPaint);
            }
        };
        
        // A 5-pixel strut separates every pair of toolbar items, and divider images split the
        // tools, the view toggles with the filter field, and the state buttons.
        navToolbar.setRollover(true);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(newJobButton);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(searchToggle);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(holidayButton);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(new JLabel(new ImageIcon(classLoader.getResource("image/divider.gif"))));
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(onDemandToggle);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(connGraphToggle);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(filterTextArea);
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(new JLabel(new ImageIcon(classLoader.getResource("image/divider.gif"))));
        navToolbar.add(Box.createHorizontalStrut(5));
        navToolbar.add(stateButtonBar);
        navToolbar.add(Box.createHorizontalStrut(5));
        
        // Both side panels take their title background from the look-and-feel key nimbusBase.
        LabelPanel streamTreePanel = new LabelPanel("Groups List/Filter", UIManager.getColor("nimbusBase"), Color.white);
        JScrollPane streamTreeScrollPane = new JScrollPane(streamTree);
        streamTreeScrollPane.setPreferredSize(new Dimension(160, 500));
        streamTreePanel.addContent(streamTreeScrollPane);
        
        LabelPanel machineTablePanel = new LabelPanel("Clients List/Filter", UIManager.getColor("nimbusBase"), Color.white);
        JScrollPane machineTableScrollPane = new JScrollPane(machineTable);
        machineTableScrollPane.setPreferredSize(new Dimension(160, 500));
        machineTableScrollPane.getViewport().setBackground(Color.WHITE); // prevents blank table from being grey
        machineTablePanel.addContent(machineTableScrollPane);
        
        // The groups tree sits above the clients table. A resize weight of 0.5 shares any extra
        // height equally between them.
        JSplitPane streamMachineSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        streamMachineSplitPane.setTopComponent(streamTreePanel);
        streamMachineSplitPane.setBottomComponent(machineTablePanel);
        streamMachineSplitPane.setResizeWeight(0.5);
        streamMachineSplitPane.setDividerSize(4);
        streamMachineSplitPane.setPreferredSize(new Dimension(160,streamMachineSplitPane.getHeight()));
        
        // Main table
        jobScrollPane = new JScrollPane(jobTable);
        // The resize listener gets this instance, and the job table is told of every vertical
        // scroll adjustment.
        jobScrollPane.addComponentListener(new MainResizeListener(this));
        jobScrollPane.getVerticalScrollBar().addAdjustmentListener(jobTable);
        jobScrollPane.getViewport().setBackground(Color.WHITE); // prevents blank table from being grey
        
        jobPanel = new JPanel();
        jobPanel.setLayout(new BorderLayout());
        // The scroll pane sits at the north of the job panel. The panel's preferred size of 920 by
        // 600 and minimum of 920 by 50 keep the jobs area wide even when the definition panel is
        // open.
        jobPanel.add(jobScrollPane, BorderLayout.NORTH);
        jobPanel.setPreferredSize(new Dimension(920,600));
        jobPanel.setMinimumSize(new Dimension(920,50));
        
        // This one is for toggling search panel
        jobSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, jobPanel);
        jobSplitPane.setResizeWeight(0.0);
        jobSplitPane.setEnabled(false);
        jobSplitPane.setDividerSize(4);
        jobSplitPane.setDividerSize(0); // initially no search panel so no visible split line
        
        LabelPanel jobsPanel = new LabelPanel("Jobs", UIManager.getColor("nimbusBase"), Color.white);
        jobSplitPane.setAlignmentX(JSplitPane.CENTER_ALIGNMENT);
        jobsPanel.addContent(jobSplitPane);
        
        // Listen for job panel resize
        jobPanel.addComponentListener(new ScrollSizeListener(this));
        
        // Set up full text search panel
        searchPanel = new SearchPanel(jobSplitPane, searchToggle, fullTextSearchItem);
        searchPanel.addSearchListener(this);
        
        // Vertical split pane allows job definition panel display below the jobs.
        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobsPanel, null);
        mainSplitPane.setResizeWeight(1.0);
        mainSplitPane.setEnabled(false);
        mainSplitPane.setDividerSize(4);

        // Main content area
        JSplitPane rightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, streamMachineSplitPane, mainSplitPane);
        rightSplitPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        rightSplitPane.setDividerSize(4);
        
        // Status bar
        serverStatusBar = new ServerStatusBar(uiConfig, this);
        
        // Main window
        Container window = frame.getContentPane();
        window.add(navToolbar, BorderLayout.PAGE_START);
        window.add(rightSplitPane, BorderLayout.CENTER);
        window.add(serverStatusBar, BorderLayout.PAGE_END);
        
        // Display the window.
        frame.pack();
        frame.setVisible(true);
        
        filterTextArea.grabFocus(); // set initial cursor focus to filter text area

    } // SypbatchUI
    
    /**
     * Re-attaches the data stores to the views and refreshes the state buttons.
     */
    public final void refreshAll() {
        // Hands the current static caches to each view again and refreshes the state buttons, so
        // the views show whatever the caches now hold.
        jobTableModel.setSources(jobStatusStore, jobStore, this);
        machineTableModel.setSource(jobStore);
        streamTreeModel.setSource(streamStore);
        stateButtonBar.refresh();
    } // refreshAll()
    
    /**
     * Factory method for tool buttons, all of which should have similar images and styling.
     * 
     * @param image the image name
     * @param tooltip the tool tip to display
     * @param clsLdr the class loader to use when loading images
     * @return the created button
     */
    private JButton createToolButton(String image, String tooltip, ClassLoader clsLdr) {
        // Expands the image name into three resources. For example, "cal" loads image/cal.png,
        // image/cal_roll.png and image/cal_down.png from the given loader. Each button is fixed at
        // 24 by 24 pixels.
        JButton button = new JButton(new ImageIcon(clsLdr.getResource("image/" + image + ".png")));
        button.setRolloverIcon(new ImageIcon(clsLdr.getResource("image/" + image + "_roll.png")));
        button.setPressedIcon(new ImageIcon(clsLdr.getResource("image/" + image + "_down.png")));
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        // The button is not focusable, so clicking it leaves keyboard focus where it was, such as
        // in the filter field.
        button.setFocusable(false);
        button.setMaximumSize(new Dimension(24, 24));
        button.setPreferredSize(new Dimension(24, 24));
        button.setMinimumSize(new Dimension(24, 24));
        button.addActionListener(this);
        button.setToolTipText(tooltip);
        return button;
    } // createToolButton
    
    /**
     * Burns down monotonous code.
     * @param text The menu title.
     * @param mnemonic The mnemonic code.
     * @return The requested menu.
     */
    private static JMenu createMenu(String text, int mnemonic) {
        JMenu menu = new JMenu(text);
        menu.setMnemonic(mnemonic);
        return menu;
    } // createMenu
    
    /**
     * Burns down monotonous code.
     * @param text The menu item title.
     * @param mnemonic The mnemonic code.
     * @param icon The icon resource path, or null for none.
     * @return The requested menu. Listeners are attached.
     */
    private JMenuItem createMenuItem(String text, int mnemonic, String icon) {
        // With an icon, the mnemonic is set after construction; without one, it goes to the
        // constructor. In both cases this instance becomes the listener, and the static
        // classLoader must already be set when an icon is given.
        JMenuItem menuItem = null;
        if (icon != null) {
            menuItem = new JMenuItem(text, new ImageIcon(classLoader.getResource(icon)));
            menuItem.setMnemonic(mnemonic);
        } else {
            menuItem = new JMenuItem(text, mnemonic);
        }
        menuItem.addActionListener(this);
        return menuItem;
    } // createMenuItem
    
    /**
     * No mnemonic is set. The item is stored under its text, so a second item with the same text
     * would replace the first in menuItemsByName.
     */
    private JMenuItem createNamedMenuItem(String text, String icon) {
        JMenuItem menuItem = null;
        if (icon != null) {
            menuItem = new JMenuItem(text, new ImageIcon(classLoader.getResource(icon)));
        } else {
            menuItem = new JMenuItem(text);
        }
        menuItem.addActionListener(this);
        menuItemsByName.put(text, menuItem);
        return menuItem;
    } // createNamedMenuItem
    
    /**
     * Add, edit, or clone a job definition.
     * @param jobDef - job definition
     * @param forClone - whether to prep panel for cloning instead of create/edit
     * @param guiPluginClass - GUI plug-in class name
     * @param cliPluginClass - CLI plug-in class name
     */
    private void showJobDefPanel(JobDef jobDef, boolean forClone, String guiPluginClass, String cliPluginClass) {
        
        // The definition is copied with the JobDef copy constructor, so the name and timestamp
        // changes below apply to the copy. A null definition stays null, which opens an empty
        // panel for a new job.
        JobDef clonedDef = null;
        if (jobDef != null) {
            clonedDef = new JobDef(jobDef);
        }
        
        // For a clone, the copy's name is cleared and its creation time set to now.
        if (forClone) {
            clonedDef.name = "";
            clonedDef.created = new Timestamp(System.currentTimeMillis());
        }
        
        // Update panel if currently open...
        if (jobDefPanel != null && mainSplitPane.getBottomComponent() != null) {
            // An open panel is handed the new definition before it is replaced below.
            jobDefPanel.setJob(clonedDef);
        }

        // Replace any existing panel with a new one...
        if (jobDefPanel != null) {
            // The old panel stops observing jobStore, so only the panel on screen receives job
            // cache updates.
            jobStore.deleteObserver(jobDefPanel);
            jobDefPanel = null;
        }
        
        // The panel receives name lists taken at this moment: job names, holiday names, sorted
        // stream names and client names, together with the shared undo listener and the save item.
        jobDefPanel = new JobDefPanel(this.frame,
                this,
                clonedDef,
                jobStore.getJobNames(),
                holidayStore.getNames(),
                streamTreeModel.getSortedNames(),
                machineTableModel.getMachineNames(),
                mainSplitPane,
                holidayButtonAlt,
                undoEditListener,
                holidayStore,
                guiPluginClass,
                cliPluginClass,
                saveJobItem);
        jobStore.addObserver(jobDefPanel);
        // Placing the panel in the bottom slot shows it, and resetting to preferred sizes sizes
        // the split for it.
        mainSplitPane.setBottomComponent(jobDefPanel);
        mainSplitPane.resetToPreferredSizes();
        jobDefPanel.grabFocus(); // insures focus lost from text fields
    } // showJobDefPanel
    
    /**
     * AWT listener.
     *
     * @param e the event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the identity of the event source. Anything unmatched, including the popup
        // items and the Cut, Copy and Paste menu items, is handled as a job popup command. Any
        // exception in any branch is only logged, with no dialog.
        Object src = e.getSource();
        
        try {
            if (src == newCommandLineJobItem || src == newJobButton) {
                // Both the menu item and the toolbar button open an empty panel with no plug-in
                // classes, so the job is a plain command-line job.
                if (confirmJobLimit()) {
                    showJobDefPanel(null, false, null, null);
                }
            } else if (src == newGroupItem) {
                // StreamDlog fills the DialogResult. On OK the new name is assigned under the tree
                // root's id, which makes it a top-level group. A failure is shown in an error
                // dialog.
                DialogResult result = new DialogResult();
                new StreamDlog(frame, "Create New Group", "",
                        ((StreamTreeModel)streamTree.getModel()).getNames(), result);
                
                if (result.result == JOptionPane.OK_OPTION) {
                    try {
                        serverConnection.assignStream(result.getName(), StreamTreeRoot.ID);
                    } catch (Exception requestExcpt) {
                        JOptionPane.showMessageDialog(frame, requestExcpt.getMessage(),
                                "Error Creating Group!", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (src == saveJobItem) {
                // Saves the open panel's job, passing false to save.
                jobDefPanel.save(false);
            } else if (src == exitItem) {
                frame.setVisible(false);
                System.exit(0);
            } else if (src == null || src == serverConnectionItem) {
                UIConfig uiConf = new UIConfig(frame);
                boolean changed = uiConf.applyProperties(uiConfig);
                if (changed) {
                    JOptionPane.showMessageDialog(frame, "Server connection changes will not take effect\nuntil after the application is restarted.",
                            "Effective After Restart", JOptionPane.WARNING_MESSAGE);
                }
            } else if (src == fullTextSearchItem) {
                // Selects the toggle and shows the search panel as the toggle would. The menu item
                // stays disabled until the toggle is switched off again.
                searchToggle.setSelected(true);
                jobSplitPane.setTopComponent(searchPanel);
                searchPanel.grabFocus();
                fullTextSearchItem.setEnabled(false);
            } else if (src == searchToggle) {
                // Switching the toggle off clears any current search before hiding the panel, so
                // the hidden search no longer filters the table.
                if (searchToggle.isSelected()) {
                    jobSplitPane.setTopComponent(searchPanel);
                    searchPanel.grabFocus();
                    fullTextSearchItem.setEnabled(false);
                } else {
                    if (searchPanel != null) {
                        searchPanel.clearSearch();
                    }
                    jobSplitPane.setTopComponent(null);
                    fullTextSearchItem.setEnabled(true);
                }
                jobSplitPane.resetToPreferredSizes();
            } else if (src == manageHolidaysItem || src == holidayButton || src == holidayButtonAlt) {
                new FeatureNotAvailDlog(frame);
            } else if (src == exportJobDataItem) {
                new FeatureNotAvailDlog(frame);
            } else if (src == importJobDataItem) {
                new FeatureNotAvailDlog(frame);
            } else if (src == pauseScheduleItem) {
                // Passes the current polling flag. While the server is polling this asks for a
                // pause, otherwise for a resume, and either way setPaused first refuses if any job
                // is RUNN or PEND.
                SypbatchUI.setPaused(serverStatusBar.isPolling());
            } else if (src == shutDownItem) {
                // The server is only asked to shut down after the user answers Yes.
                if (JOptionPane.showConfirmDialog(frame, "Are you sure you want to shut down the Server process?\n" +
                        "The Server process can only be restarted from the Server\n" +
                        "machine. You cannot remotely restart the Server.\n\n" +
                        "Really shut down now?",
                        "Shut Down Server?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    serverConnection.shutdownServer();
                }
            } else if (src == removeDependencyItem) {
                jobTable.repaint();
                // Works on a copy of the child's cached definition, so the cache is not touched
                // here.
                JobDef child = jobStore.getJobDef(dependencyChildJob);
                JobDef newChild = new JobDef(child);
                Iterator deps = newChild.deps.iterator();
                boolean found = false;
                Dependency dep;
                // found is tested before hasNext, so after the first matching dependency is
                // removed the iterator is never used again. Only that first match is removed.
                while (!found && deps.hasNext()) {
                    dep = (Dependency) deps.next();
                    if (dep.job.equals(dependencyParentJob)) {
                        found = true;
                        newChild.deps.remove(dep);
                    }
                }
                try {
                    // The whole edited definition is sent back through loadJob. A failure is shown
                    // in a dialog rather than left to the outer catch.
                    serverConnection.loadJob(newChild);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(instance.frame, ex.toString(),
                            "Error deleting dependency!", JOptionPane.ERROR_MESSAGE);
                }
            } else if (src == aboutItem) {
                new AboutDlog(frame);
            } else if (src == browseForumItem) {
                Util.openURI("http://forum.vendor.example", logger);
            } else if (src == checkUpdatesItem) {
                new FeatureNotAvailDlog(frame);
            } else {
                // Everything below this line checks job table menu popup.
                String jobName = jobTableModel.getJobName(jobTable.getSelectedRow());
                String command = e.getActionCommand();
                String action = (String) actionCodes.get(command);

                // These seven codes go through requestAction as (action, job), while strt and kill
                // go through requestComm with the arguments in the other order, (job, action).
                if (action.equals("deac") || action.equals("fail") || action.equals("reac") ||
                        action.equals("succ") || action.equals("susp") || action.equals("unsu") ||
                        action.equals("pend")) {
                    serverConnection.requestAction(action, jobName);
                } else if (action.equals("strt") || action.equals("kill")) {
                    serverConnection.requestComm(jobName, action);
                } else {
                    // Reset is sent through requestAction only after the user confirms the
                    // warning.
                    if (action.equals("rset")) {
                        int answer = JOptionPane.showConfirmDialog(frame,
                                "The 'Reset' command will clear job state and possibly cause\n" +
                                "the remote client process to get out-of-synch with server state.\n\n" +
                                "It is recommended that you determine why the client is not\n" +
                                "responding and fix the cause immediately after using the 'Reset'\n" +
                                "command.\n\n" +
                                "Do you wish to execute the 'Reset' command?",
                                "Reset Job Status?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                        if (answer == JOptionPane.YES_OPTION) {
                            serverConnection.requestAction(action, jobName);
                        }
                    } else if (action.equals("dele")) {
                        // Deletion is refused while any other job depends on this one. The
                        // dependents are listed one per line; otherwise, only a Yes answer to the
                        // confirmation sends deleteJob.
                        ArrayList dependents = JobDefCache.getDependents(jobName);
                        if (dependents.size() > 0) {
                            Iterator iter = dependents.iterator();
                            StringBuffer buff = new StringBuffer();
                            while (iter.hasNext()) {
                                buff.append(iter.next() + "\n");
                            }
                            JOptionPane.showMessageDialog(frame,
                                "You must first delete all dependencies on this job (start conditions).\n" +
                                        "The following jobs conditionally start on the success/failure of this job:\n\n" +
                                        buff.toString(),
                                "Delete Dependencies First",
                                JOptionPane.WARNING_MESSAGE);
                        } else {
                            if (JOptionPane.showConfirmDialog(frame, "Are you sure you want to delete the job named '" + jobName + "'?") == JOptionPane.YES_OPTION) {
                                serverConnection.deleteJob(jobName);
                            }
                        }
                    } else if (action.equals("clon")) {
                        // Cloning is subject to the job limit. The table selection is cleared
                        // before the copied definition opens with the source job's plug-in
                        // classes.
                        if (confirmJobLimit()) {
                            jobTable.clearSelection();
                            JobDef job = findJobDef(jobName);
                            showJobDefPanel(job, true, job.gui_class, job.cli_class);
                        }
                    } else if (action.equals("Get Stderr Log...") || action.equals("Get Stdout Log...") || action.equals("Get OS Error...")) {
                        // The log is requested for the selected row's state and last-finish time.
                        // For a DEAD job, the creation time of its state record is used instead.
                        // Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss, and a string
                        // in any other form throws an exception that only the outer catch logs.
                        int row = jobTable.getSelectedRow();
                        String state = jobTableModel.getRowState(row);
                        String stamp = jobTableModel.getRowLastFinishLong(row);
                        if (state.equals("DEAD")) {
                            stamp = jobStatusStore.getState(jobName).created.toString();
                        }
                        String type = null;
                        // Menu texts map to log types: "Get Stderr Log..." becomes stderr, "Get
                        // Stdout Log..." becomes stdout and "Get OS Error..." becomes oserr.
                        if (action.equals("Get Stderr Log...")) {
                            type = "stderr";
                        } else if (action.equals("Get Stdout Log...")) {
                            type = "stdout";
                        } else if (action.equals("Get OS Error...")) {
                            type = "oserr";
                        }
                        serverConnection.requestLog(jobName, type, state, Timestamp.valueOf(stamp));
                    } else if (action.equals("Cut")) {
                        // The edit commands act on the open definition panel, and with no panel
                        // they do nothing.
                        if (jobDefPanel != null) {
                            jobDefPanel.cut();
                        }
                    } else if (action.equals("Copy")) {
                        if (jobDefPanel != null) {
                            jobDefPanel.copy();
                        }
                    } else if (action.equals("Paste")) {
                        if (jobDefPanel != null) {
                            jobDefPanel.paste();
                        }
                    }
                }
            }
        } catch (Exception ae) {
            logger.warning(ae.getMessage());
        }
    } // actionPerformed
    
    /**
     * RUNN names are fetched first, and PEND names only when there are no RUNN jobs. For example,
     * with one RUNN job, PEND is never queried and the dialog is shown. With neither, pause sends
     * pauseServer and false sends resumeServer. The dialog uses instance.frame, so the GUI
     * instance must exist.
     */
    public static void setPaused(boolean pause) throws SypbatchException, RensaLorException {
        // Don't pause or resume if any job is in RUNN or PEND state as a safety check.
        boolean warned = false;
        String[] runn = null;
        String[] pend = null;
        // A null or empty RUNN array both count as none running.
        if ((runn = jobStatusStore.getNamesByState("RUNN")) == null || runn.length <= 0) {
            pend = jobStatusStore.getNamesByState("PEND");
        }
        if ((runn != null && runn.length > 0) || (pend != null && pend.length > 0)) {
            JOptionPane.showMessageDialog(instance.frame,
                    "<html>"+
                    "Cannot execute this action while any job is in a <b>RUNN</b> or <b>PEND</b> state.<br>" +
                    "Please eliminate all <b>RUNN</b> and <b>PEND</b> states first." +
                    "</html>",
                    "RUNN/PEND States Exist!",
                    JOptionPane.ERROR_MESSAGE);
            warned = true;
        }
        
        if (!warned) {
            if (pause) {
                serverConnection.pauseServer();
            } else {
                serverConnection.resumeServer();
            }
        }
    } // setPaused(boolean)
    
    /**
     * Locate a job in the job store.  A message box pops up if the specified name not found.
     *
     * @param jobName
     * @return the job definition, or null if not found
     */
    public final JobDef findJobDef(String jobName) {
        // A null or empty name returns null silently. An unknown name shows an error dialog and
        // also returns null, so callers must check for null.
        JobDef jobDef = null;
        if (jobName != null && !jobName.equals("")) {
            if ((jobDef = jobStore.getJobDef(jobName)) == null) {
                JOptionPane.showMessageDialog(
                    frame, "No definition found for job named " + jobName, "Data error", JOptionPane.ERROR_MESSAGE);
            }
        }
        return jobDef;
    } // findJobDef
    
    /**
     * Access to the single global connection manager for this process.
     *
     * @return the server connection
     * @throws SypbatchException if not connected.
     */
    public static ServerConnection getServerConnection() throws SypbatchException {
        // Callers get the exception instead of a null connection while none has been created.
        if (serverConnection == null) {
            throw new SypbatchException("Not connected to server!");
        }
        return serverConnection;
    } // getServerConnection
    
    /**
     * Listener for my filter event.
     *
     * @param event the event
     */
    @Override
    public final void filtered(FilterEvent event) {
        // While the connection-graph toggle is selected, the other filter controls are disabled,
        // and clearing it enables them again. Every filter event, from any source, then reapplies
        // the filters.
        if (event.getSource() == connGraphToggle) {
            boolean connectedMode = connGraphToggle.isSelected();
            onDemandToggle.setEnabled(!connectedMode);
            filterTextArea.setEnabled(!connectedMode);
            streamTree.setEnabled(!connectedMode);
            machineTable.setEnabled(!connectedMode);
            stateButtonBar.setEnabled(!connectedMode);
            searchPanel.setEnabled(!connectedMode);
        }
        applyFilters();
    } // filtered
    
    /**
     * Set values on the job table model for text filtering.
     */
    final void applyFilters() {
        // Search results are computed only while the search panel holds a search, and they are
        // null otherwise.
        ArrayList searchResults = null;
        if (searchPanel.hasCurrentSearch()) {
            searchResults = jobStore.search(searchPanel.getSearchTerms());
        }
        // In connection-graph mode only the selected row is passed, so all other filters are
        // ignored. Otherwise the model gets the row, the on-demand flag, the filter text, the
        // search results, the streams, the clients and the selected states together.
        if (connGraphToggle.isSelected()) {
            jobTableModel.selectRow(jobTable.getSelectedRow());
        } else {
            jobTableModel.setFilter(
                    jobTable.getSelectedRow(), onDemandToggle.isSelected(), filterTextArea.getText(),
                    searchResults,
                    getSelectedStreamNames(), getSelectedMachineNames(),
                    stateButtonBar.getSelectedNames());
        }
    } // applyFilters
    
    /**
     * @return names of the streams under the selected tree paths
     */
    private static ArrayList getSelectedStreamNames() {
        // Each selected tree node adds all the names its subtree reports. No duplicate removal is
        // done here, and no selection gives an empty list.
        ArrayList selectedStreamNames = new ArrayList();
        TreePath[] selectedPaths = instance.streamTree.getSelectionPaths();
        if (selectedPaths != null) {
            for (int i = 0; i < selectedPaths.length; i++) {
                selectedStreamNames.addAll(((StreamNode)selectedPaths[i].getLastPathComponent()).getSubtreeNames());
            }
        }
        return selectedStreamNames;
    } // getSelectedStreamNames
    
    /**
     * @return list of names selected in the clients table.
     */
    private static ArrayList getSelectedMachineNames() {
        // Names are read from column 1 of the client model for each selected row, in selection
        // order.
        int[] selectedRows = instance.machineTable.getSelectedRows();
        ArrayList names = new ArrayList();
        for (int idx = 0; idx < selectedRows.length; idx++) {
            names.add(instance.machineTableModel.getValueAt(selectedRows[idx], 1));
        }
        return names;
    } // getSelectedMachineNames
    
    /**
     * A stream counts as connected when some job definition refers to its id. An unknown name
     * gives false.
     */
    public static boolean isStreamConnected(String streamName) {
        Stream stream;
        // Unknown group names are treated as not connected.
        if ((stream = streamStore.getStream(streamName)) == null) {
            return false;
        }
        return jobStore.containsStreamId(stream.id);
    } // isStreamConnected
    
    /**
     * Convenience.
     */
    public static boolean hasChildStreams(String streamName) {
        return streamStore.hasChildren(streamName);
    } // hasChildStreams
    
    /**
     * Convenience.
     */
    public static Stream getStream(String name) {
        return streamStore.getStream(name);
    } // getStream
    
    public static Stream getStreamById(Integer id) {
        return streamStore.getStreamById(id);
    } // getStreamById
    
    /**
     * An unknown name falls back to the tree root's id. For example, a group name missing from the
     * cache resolves to StreamTreeRoot.ID, the same id used for new top-level groups.
     */
    public static Integer getStreamId(String streamName) {
        Stream stream;
        if ((stream = streamStore.getStream(streamName)) == null) {
            return StreamTreeRoot.ID;
        }
        return stream.id;
    } // getStreamId
    
    /**
     * Generic message box for replies.
     *
     * @param reply the reply
     */
    public final void handleReply(ReplyMsg reply) {
        // "ok" is only logged. "paused" and "resumed" update the status bar and queue a polling
        // task on the event thread, and any other reply text is shown as an error message.
        if (reply.reply.equals("ok")) {
            logger.info("Receive 'OK' reply from server.");
        } else if (reply.reply.equals("paused")) {
            serverStatusBar.showPaused();
            EventQueue.invokeLater(new ResumePollingTask(this));
        } else if (reply.reply.equals("resumed")) {
            serverStatusBar.showPolling();
            EventQueue.invokeLater(new PausePollingTask(this));
            
        } else {
            JOptionPane.showMessageDialog(frame, reply.reply, "Reply From Server", JOptionPane.ERROR_MESSAGE);
        }
    } // handleReply
    
    /**
     * Creates a dependency between two jobs, provided allowable depth not exceeded.
     *
     * @param childName - name of child job, i.e., has status dependent on parent
     * @param parentName - name of parent job, i.e., influences child status
     */
    public static void addDependency(String childName, String parentName) {
        
        // The checks run in order, and the first that fails shows a dialog. A child already at
        // JobDef.MAX_DEPS is refused before the duplicate, reverse-link and schedule checks.
        // Differing schedules only ask for confirmation, and only a Yes allows the change.
        boolean goodToGo = false;
        JobDef child = instance.findJobDef(childName);
        JobDef parent = instance.findJobDef(parentName);
        // The new dependency is always on the parent reaching SUCC. childDep is used only to find
        // the reverse link, per Dependency equality.
        Dependency parentDep = new Dependency(parentName, "SUCC");
        Dependency childDep = new Dependency(childName, "SUCC");
        
        // A child that already has the maximum number of dependencies is refused.
        if (child.deps.size() >= JobDef.MAX_DEPS) {
            JOptionPane.showMessageDialog(instance.frame, "Job '" + childName + "' already has the maximum number of parents.",
                    "Dependency Error", JOptionPane.ERROR_MESSAGE);
        } else if (child.deps.contains(parentDep)) {
            JOptionPane.showMessageDialog(instance.frame, "That dependency already exists.",
                    "Dependency Error", JOptionPane.ERROR_MESSAGE);
        } else if (parent.deps.contains(childDep)) {
            // Only a direct two-job loop is detected: the parent already depending on the child's
            // success.
            JOptionPane.showMessageDialog(instance.frame, "Cannot create circular dependency.",
                    "Dependency Error", JOptionPane.ERROR_MESSAGE);
        } else if (!parent.hasSameSchedule(child)) {
            int answer = JOptionPane.showConfirmDialog(instance.frame,
                    "Creating dependencies between jobs with different day-of-week schedules\n" +
                    "can cause unpredictable behavior.  Are you sure you want to\n" +
                    "create this dependency?",
                    "Scheduling Conflict",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            goodToGo = (answer == JOptionPane.YES_OPTION);
        } else {
            goodToGo = true;
        }
        
        if (goodToGo) {
            // A copy of the child gains the dependency and is sent through loadJob; the cached
            // definition itself is not changed here.
            JobDef dependant = new JobDef(child);
            dependant.deps.add(parentDep);
            try {
                serverConnection.loadJob(dependant);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(instance.frame, ex.toString(),
                        "Error adding new dependency!", JOptionPane.ERROR_MESSAGE);
            }
        }
    } // addDependency
    
    /**
     * Display popup menu for user to request deletion of a start dependency.
     *
     * @param referent Referent job name.
     * @param job      Connected job name.
     * @param point    Location for hanging the popup menu.
     */
    public static synchronized void showDependencyPopup(String referent, String job, final Point point) {
        // Synchronized on the class. The popup is rebuilt with a single item labelled "job =>
        // referent", and the referent is recorded as child and the job as parent. For example,
        // showDependencyPopup("B", "A", p) shows "A => B", and choosing it removes B's dependency
        // on A.
        instance.dependencyPopup.removeAll();
        instance.dependencyChildJob = referent;
        instance.dependencyParentJob = job;
        instance.removeDependencyItem = new JMenuItem(
                job + " => " + referent, new ImageIcon(classLoader.getResource("image/unchain.png")));
        instance.removeDependencyItem.addActionListener(instance);
        instance.dependencyPopup.add(instance.removeDependencyItem);
        instance.dependencyPopup.show(instance.jobTable, point.x, point.y);
    } // showDependencyPopup
    
    /**
     * Display the modeless job definition maintenance window.
     *
     * @param name Job name for loading of def under edit.
     */
    public static void openJobDefPanel(String name) {
        // A name that is not found shows findJobDef's dialog and leaves the current panel as it
        // is.
        JobDef jobDef;
        if ((jobDef = instance.findJobDef(name)) != null) {
            instance.showJobDefPanel(jobDef, false, jobDef.gui_class, jobDef.cli_class);
        }
    } // openJobDefPanel
    
    /**
     * Reload the job def on the UI if the panel is open.
     *
     * @param jobName Current job name.
     */
    public static void refreshJobDefPanel(String jobName) {
        // Reloads only while the panel is attached to a parent, so a closed panel is not reopened.
        // The reload builds a fresh panel from the cached definition.
        if (instance.jobDefPanel != null) {
            if (instance.jobDefPanel.getParent() != null) {
                openJobDefPanel(jobName);
            }
        }
    } // refreshJobDefPanel
    
    /**
     * A job row was selected in the table; an open job definition panel follows it.
     *
     * @param jobName Selected job name, or null below the last row.
     */
    static void selectJob(String jobName) {
        // Press and release both report the row, so the panel is reloaded only for another job.
        if (jobName != null && !jobName.equals(instance.selectedJobName)) {
            // A repeated report for the same job is ignored, so unsaved panel contents are not
            // reloaded.
            instance.selectedJobName = jobName;
            refreshJobDefPanel(jobName);
        }
    } // selectJob
    
    /**
     * Show the job actions right-click popup.
     *
     * @param machineName The client machine of the current job.
     * @param jobState Status as of last load, which is what the popup menu is based on.
     * @param x Horizontal pixel offset for popup placement.
     * @param y Vertical pixel offset for popup placement.
     */
    public static void showActionPopup(String machineName, String jobState, int x, int y) {
        // First, disable everything, then re-enable the allowable actions...
        for (Iterator iter = instance.menuItemsByName.values().iterator(); iter.hasNext();) {
            ((JMenuItem) iter.next()).setEnabled(false);
        }
        // After every named item is disabled, the items listed for the state are enabled. Start
        // and Kill are then switched off again unless the client's state is 1. For example, a SUCC
        // job on a client in another state keeps Set to Failure, Suspend, Deactivate, Delete,
        // Clone and the three log items, but loses Start.
        String[] actions = (String[]) instance.enabledActionsByState.get(jobState);
        for (int idx = 0; idx < actions.length; idx++) {
            ((JMenuItem) instance.menuItemsByName.get(actions[idx])).setEnabled(true);
        }
        
        // Start ops require connect...
        if (instance.machineTableModel.getState(machineName) != 1) {
            ((JMenuItem) instance.menuItemsByName.get("Start")).setEnabled(false);
            ((JMenuItem) instance.menuItemsByName.get("Kill")).setEnabled(false);
        }

        // The popup is shown at the given offsets within the job table.
        instance.actionsPopup.show(instance.jobTable, x, y);
    } // showActionPopup
    
    /**
     * Show log dialog response message for the three job logs.
     *
     * @param jobName Current job.
     * @param type stdout, stderr, or oserr.
     * @param state Job status as of displayed last finish.
     * @param lastFinish Last finish time stamp.
     * @param text The log.
     */
    public final void showLogDialog(String jobName, String type, String state, Timestamp lastFinish, String text)  {
        // A null or empty log is replaced by a warning text. The dialog title joins job, type,
        // state and timestamp with slashes, for example jobA/stdout/SUCC followed by the
        // last-finish time.
        if (text == null || text.equals("")) {
            text = "[WARNING:  Log was either empty or not retrievable.]";
        }
        new LogDialog(frame, jobName + "/" + type + "/" + state + "/" + lastFinish, text);
    } // showLogDialog
    
    /**
     * Apply filters and refresh the table.
     */
    public static void refreshTable() {
        // Runs the filters at once on the caller's thread.
        instance.applyFilters();
    } // refreshTable
    
    /**
     * Queue a refresh on the event dispatch thread.
     */
    public static void scheduleRefresh() {
        // For callers outside the event dispatch thread; the refresh runs later on that thread.
        EventQueue.invokeLater(new RefreshTask());
    } // scheduleRefresh
    
    /**
     * Apply all filters as long as the user has not engaged the connection graph toggle
     * and the state filter does not include ALL.
     */
    public static void refreshIfUnfiltered() {
        // Nothing is reapplied while connection-graph mode is on or while the state filter
        // includes ALL.
        if (!instance.connGraphToggle.isSelected()) {
            if (!instance.stateButtonBar.getSelectedNames().contains("ALL")) {
                instance.applyFilters();
            }
        }
    } // refreshIfUnfiltered
    
    public static void focusJobTable() {
        instance.jobTable.grabFocus();
    } // focusJobTable
    
    /**
     * Acts only when a panel exists and is visible. tryClose decides whether to close, and only on
     * success does focus return to the table and the reference get dropped.
     */
    public static void closeJobDefPanel() {
        // In case open and unsaved changes, confirm close wanted
        if (instance.jobDefPanel != null && instance.jobDefPanel.isVisible()) {
            if (instance.jobDefPanel.tryClose()) {
                instance.jobTable.grabFocus();
                instance.jobDefPanel = null;
            }
        }
    } // closeJobDefPanel
    
    /**
     * Checks the job limit of the trial version.
     * 
     * @return Whether ok to proceed.
     */
    final boolean confirmJobLimit() {
        // The limit counts all cached definitions: with 24 a new job is allowed, while with 25 or
        // more a warning is shown and false is returned.
        boolean ok = true;
        Collection jobNames = jobStore.getJobDefs();
        if (jobNames.size() >= 25) {
            JOptionPane.showMessageDialog(frame, "Reached job limit for trial version.",
                    "Job Limit Reached", JOptionPane.WARNING_MESSAGE);
            ok = false;
        }
        return ok;
    } // confirmJobLimit
    
    private void loadPluginMenu() {
        // The menu is cleared first, so a repeated call does not add duplicate items. Each plug-in
        // panel class is instantiated through its no-argument constructor to read its menu title
        // and client plug-in class, and an empty title falls back to the class name. A class that
        // fails is logged and skipped.
        newPluginJobMenu.removeAll();
        PluginLoader loader = new PluginLoader();
        for (Iterator iter = loader.getPlugins4Class(AbstractJobCmdPanel.class).values().iterator(); iter.hasNext();) {
            Class pluginGUI = (Class) iter.next();
            try {
                AbstractJobCmdPanel jobCmd = (AbstractJobCmdPanel) pluginGUI.newInstance();
                String title = jobCmd.getMenuTitle();
                if (title == null || title.equals("")) {
                    title = pluginGUI.getName();
                }
                newPluginJobMenu.add(new PluginAction(title, pluginGUI.getName(), jobCmd.getClientPluginClass()));
            } catch (Exception exception) {
                logger.warning(exception.toString());
            }
        }
    } // loadPluginMenu
    
    public final void onServerConnected() {
        // Once logged in, the status bar is marked connected and the menus are enabled through
        // MenuEnabler. A lost connection marks it disconnected and disables them.
        serverStatusBar.markConnected();
        EventQueue.invokeLater(new MenuEnabler(this, true));
    }
    
    public final void onServerDisconnected() {
        // Mirrors onServerConnected: the status bar is marked disconnected and a MenuEnabler is
        // queued with false.
        serverStatusBar.markDisconnected();
        EventQueue.invokeLater(new MenuEnabler(this, false));
    } // onServerDisconnected
    
    /**
     * After the undo, an open definition panel is refreshed, so its fields show the restored
     * values. The outer instance's jobDefPanel is read at the time of the action.
     */
    class MyUndoAction extends UndoAction {

        MyUndoAction(UndoManager undoManager) {
            super(undoManager);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (jobDefPanel != null) {
                jobDefPanel.refresh();
            }
        } // actionPerformed
    } // MyUndoAction
    
    /**
     * Refreshes an open definition panel after the redo, like MyUndoAction does after an undo.
     */
    class MyRedoAction extends RedoAction {

        MyRedoAction(UndoManager undoManager) {
            super(undoManager);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (jobDefPanel != null) {
                jobDefPanel.refresh();
            }
        } // actionPerformed
    } // MyRedoAction
    
    /**
     * One menu entry per plug-in. It keeps the GUI and client plug-in class names, and when chosen
     * it opens an empty definition panel for them, once the job limit allows it.
     */
    class PluginAction extends AbstractAction {

        private String gui_plugin_class;
        private String cli_plugin_class;

        public PluginAction(String text, String guiClass, String cliClass) {
            super(text);
            this.gui_plugin_class = guiClass;
            this.cli_plugin_class = cliClass;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (confirmJobLimit()) {
                showJobDefPanel(null, false, gui_plugin_class, cli_plugin_class);
            }
        } // actionPerformed
        
    } // PluginAction
    
} // SypbatchUI
