/*
 * Wakes every 10 seconds and compares the status bar's last_thump time with the clock, calling
 * refreshView when it is under 20 seconds old and showDisconnected otherwise. The first two cycles
 * skip the check, and the first one seeds last_thump. The loop ends only on an exception, such as
 * an interrupt during sleep, which is logged.
 */
package com.valsaza.sypbatch.ui;

final class HeartbeatThread extends Thread
  {
    private ServerStatusBar statusBar;
    
    HeartbeatThread( ServerStatusBar owner )
      {
        super();
        statusBar = owner;
      }
    
    @Override
    public final void run()
      {
        try{
          int pings = 0;
          while ( true )
            {
              long tnow = System.currentTimeMillis();
              
              // Look at last ping time!
              if ( pings == 0 )
                {
                  // First ping...
                  // so just play along...
                  ++pings;
                  // Unless something else updates last_thump, the third cycle comes at least 20
                  // seconds after this seed, so it reports disconnected.
                  statusBar.last_thump = tnow;
                }
              else if ( pings == 1 )
                {
                  // Second ping... continue to play along.
                  ++pings;
                }
              else
                {
                  if (( tnow - statusBar.last_thump ) < 20000 ) // 20 seconds
                    {
                      statusBar.refreshView();
                    }
                  else
                    {
                      statusBar.showDisconnected();
                    }
                }
              Thread.sleep( 10000 );  // 10 second cycles
            }
        }catch ( Exception e ){
          ServerStatusBar.logger.warning( e.getMessage() );
        }
      }
  }
