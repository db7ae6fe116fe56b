package rensalor;

final class CachedAddress
  {
    String address;
    long timestamp;


    CachedAddress( String ip, long t )
      {
        this.address = ip;
        this.timestamp = t;
      }
  }
