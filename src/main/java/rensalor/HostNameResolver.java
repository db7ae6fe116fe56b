/*
 * Caches reverse lookups (address to canonical host name) and forward lookups (host name to
 * address) in two maps keyed by the lookup input. A lookup is repeated when its entry is missing
 * or older than four hours. One shared instance is handed out by getInstance, and StreamID calls
 * both methods in turn. A failed lookup throws UnknownHostException and leaves the cache
 * unchanged.
 */
package rensalor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Provides address to host name and host name to
 * address resolution with internal caching; cached
 * entries expire after four hours.
 */
public final class HostNameResolver
  {
    private HashMap hostNameCache = new HashMap();
    private HashMap addressCache = new HashMap();

    private static HostNameResolver instance = new HostNameResolver();


    private HostNameResolver()
      {

      }


    public static HostNameResolver getInstance()
      {
        return instance;
      }


    public final String resolveHostName( String address ) throws UnknownHostException
      {
        CachedHostName cachedHostName;

        cachedHostName = (CachedHostName)hostNameCache.get( address );

        // The expiry is 4*60*60*1000 = 14,400,000 ms, which still fits in an int.
        if ( cachedHostName == null ||
             System.currentTimeMillis() - cachedHostName.timestamp
                > (4*60*60*1000) ) // Expire host names every 4 hours
          {
            String canonAddr = address;
            if ( address.equals( "127.0.0.1" ))
              {
                canonAddr = InetAddress.getLocalHost().getHostAddress();
              }
            
            // getCanonicalHostName returns the address text itself when the reverse lookup cannot
            // find a name.
            String hostName = InetAddress.getByName( canonAddr ).getCanonicalHostName();

            cachedHostName = new CachedHostName( hostName, System.currentTimeMillis() );

            hostNameCache.put( address, cachedHostName );
          }

        return cachedHostName.hostName;
      }


    public final String resolveAddress( String hostName ) throws UnknownHostException
      {
        CachedAddress cachedAddress;

        cachedAddress = (CachedAddress)addressCache.get( hostName );

        if ( cachedAddress == null ||
             System.currentTimeMillis() - cachedAddress.timestamp
                > (4*60*60*1000) ) // Expire addresses every 4 hours
          {
            String address = InetAddress.getByName( hostName ).getHostAddress();

            cachedAddress = new CachedAddress( address, System.currentTimeMillis() );

            addressCache.put( hostName, cachedAddress );
          }

        return cachedAddress.address;
      }
  }
