/*
 * String-to-string map that stores every typed value as text and can be sent in a Parcel. Typed
 * puts convert with String.valueOf; typed getters trim and parse, falling back to false, 0 or an
 * empty string when the key is missing, the value is null or parsing throws. equals and hashCode
 * compare contents, and the parcel form is the entry count followed by key-value pairs.
 */
package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParamMap implements Parcelable
{
	public static final Creator<ParamMap> CREATOR = new Creator<ParamMap>()
	{
		@Override
		public ParamMap createFromParcel(Parcel in)
		{
			return new ParamMap(in);
		}

		@Override
		public ParamMap[] newArray(int size)
		{
			return new ParamMap[size];
		}
	};
	private final HashMap<String, String> map = new HashMap<String, String>();

	public ParamMap()
	{ }

	public boolean getBoolean(String key)
	{
		if(map.containsKey(key) && map.get(key) != null)
		{
			try
			{
				// parseBoolean never throws and ignores case, so " TRUE " gives true and anything
				// else, such as yes, gives false.
				return Boolean.parseBoolean(map.get(key).trim());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getInt(String key)
	{
		if(map.containsKey(key) && map.get(key) != null)
		{
			try
			{
				// A value like "abc" or "3.5" throws NumberFormatException, which is printed and
				// turned into 0.
				return Integer.parseInt(map.get(key).trim());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return 0;
	}

	public long getLong(String key)
	{
		if(map.containsKey(key) && map.get(key) != null)
		{
			try
			{
				return Long.parseLong(map.get(key).trim());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return 0;
	}

	public String getString(String key)
	{
		if(map.containsKey(key) && map.get(key) != null)
			return map.get(key).trim();

		return "";
	}

	public void merge(ParamMap other)
	{
		// Entries from other overwrite keys of the same name here; other is left unchanged.
		map.putAll(other.map);
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof ParamMap))
			return false;

		try
		{
			HashMap<String, String> target = ((ParamMap)o).map;
			if(map.size() != target.size())
				return false;

			for(String key : map.keySet())
			{
				if(!target.containsKey(key))
					return false;

				if(map.get(key) == null ? target.get(key) != null : !map.get(key).equals(target.get(key)))
					return false;
			}

			return true;
		}
		catch(Throwable e)
		{
			AppLog.logException(e);
		}

		return false;
	}

	public void putInt(String key, int value)
	{
		map.put(key, String.valueOf(value));
	}

	public void putLong(String key, long value)
	{
		map.put(key, String.valueOf(value));
	}

	public void putString(String key, String value)
	{
		map.put(key, value);
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		for(Map.Entry<String,String> entry : map.entrySet())
			result += entry.getKey().hashCode() + (entry.getValue() == null ? 0 : entry.getValue().hashCode()) * 31;

		return result;
	}

	public void putBoolean(String key, boolean value)
	{
		map.put(key, String.valueOf(value));
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		int index = 0;
		// Output reads k1=v1, k2=v2 in HashMap iteration order, not insertion order.
		for(Map.Entry<String,String> entry : map.entrySet())
		{
			buffer.append(entry.getKey()).append("=").append(entry.getValue());
			if(index < map.size() - 1)
				buffer.append(", ");

			index++;
		}

		return buffer.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The count must come first, because readFromParcel reads it to know how many key-value
		// string pairs follow.
		out.writeInt(map.size());
		for(Map.Entry<String,String> entry : map.entrySet())
		{
			out.writeString(entry.getKey());
			out.writeString(entry.getValue());
		}
	}

	public ParamMap(Parcel in)
	{
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in)
	{
		if(in == null)
			return;

		// Entries are added to whatever the map already holds; a null parcel leaves it empty.
		int size = in.readInt();
		for(int i = 0; i < size; i++)
			map.put(in.readString(), in.readString());
	}
}
