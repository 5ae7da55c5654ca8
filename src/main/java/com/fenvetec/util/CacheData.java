/*
 * Holds a single process-wide Hashtable of cached values reached through getInstance. String
 * values are keyed case-insensitively by lower-casing the key, and integers are stored as their
 * decimal strings.
 */
package com.fenvetec.util;

import java.util.Hashtable;

/*
 * Caching class, provides centralized place to cache data.
 * Singleton for global access.
 */

public class CacheData
{
	Hashtable map = new Hashtable();
   
	private static CacheData instance;
	private CacheData()
	{}

	public static CacheData getInstance()
	{
		if(instance == null)
		{
			instance = new CacheData();
		}

		return instance;
	}

      public void setCacheData(String key, String value)
      {
         // Keys are lower-cased, so "Timeout" and "timeout" name the same entry.
         map.put(key.toLowerCase(),value);
      }

      public void setCacheDataInt(String key, int value)
      {
         setCacheData(key,String.valueOf(value));
      }

      /**
       * A missing key hands null to parseInt, which throws NumberFormatException, so the result is
       * false.
       */
      public boolean isDataInteger(String key)
      {
         try {
            Integer.parseInt(getCacheData(key));
            return true;
         }
         catch(NumberFormatException e) {
            return false;
         }
      }

      /**
       * Throws NumberFormatException when the key is missing or its value is not numeric.
       */
      public int getCacheDataInt(String key)
      {
         return Integer.parseInt(getCacheData(key));
      }
   
	public String getCacheData(String key)
	{
		return (String)map.get(key.toLowerCase());
	}

	public void removeCacheData(String key)
	{
		map.remove(key.toLowerCase());
	}
   
	public boolean isAvailable(String key)
	{
		return map.containsKey(key.toLowerCase());
	}

	public void setCacheDataStringArray(String key, String[] datum)
	{
		// Arrays are stored under the key exactly as given, not lower-cased, so their lookups are
		// case-sensitive.
		map.put(key,datum);
	}

	public String[] getCacheDataStringArray(String key)
	{
		return (String[])map.get(key);
	}

}
