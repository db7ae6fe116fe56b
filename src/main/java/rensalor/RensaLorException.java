/*
 * Checked exception carrying only a message, thrown by the queues and the connection manager.
 */
package rensalor;

public class RensaLorException extends Exception
  {
    private static final long serialVersionUID = 1111L;


    public RensaLorException( String message )
      {
        super( message );
      }
  }
