/*
 * Pairs a resolved host name with its caching time in milliseconds.
 */
package rensalor;

final class CachedHostName
  {
    String hostName;
    long timestamp;


    CachedHostName( String hostName, long timestamp )
      {
        this.hostName = hostName;
        this.timestamp = timestamp;
      }
  }
