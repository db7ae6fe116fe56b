package rensalor;

final class CachedHostName
  {
    String hostName;
    long timestamp;


    CachedHostName( String hn, long t )
      {
        this.hostName = hn;
        this.timestamp = t;
      }
  }
