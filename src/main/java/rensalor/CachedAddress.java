/*
 * Pairs a resolved address with its caching time in milliseconds.
 */
package rensalor;

final class CachedAddress
  {
    String address;
    long timestamp;


    CachedAddress( String address, long timestamp )
      {
        this.address = address;
        this.timestamp = timestamp;
      }
  }
