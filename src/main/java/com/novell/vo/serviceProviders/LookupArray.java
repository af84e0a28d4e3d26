/*
 * Buffers a whole input stream in memory and hands out its characters one at a time through
 * getNextValue, while getLookupString shows up to 100 upcoming characters without consuming them.
 * Those pending characters sit in lookupValues from lookupCount up to bufferSize, and getNextValue
 * drains them before it reads the reader again. Keeping the raw bytes lets resetEncoding rebuild
 * the reader in another charset part way through.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.debug.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LookupArray extends Object
{
	int LOOKUP_SIZE = 100;

	private BufferedReader in;

	/**
	 * Next pending look-ahead slot; at LOOKUP_SIZE nothing is pending, so the first reads go
	 * straight to the reader.
	 */
	public int lookupCount = LOOKUP_SIZE;
	// Forced by lookupCount==LOOKUP_SIZE to get a new set of 100 values

	public int value;

	public char[] lookupValues = new char[LOOKUP_SIZE];

	int bufferSize = LOOKUP_SIZE;

	byte[] origData;

	String currentEncoding;

	/**
	 * Counts every character getNextValue takes, including skipped zeros and end-of-stream
	 * results.
	 */
	int currentPosition = 0;

	public LookupArray(InputStream inputStream, String encoding)
	{

		byte[] b = new byte[1024];

		int tempVal;

		ByteArrayOutputStream bufferByteArray = new ByteArrayOutputStream();

		try
		{
			tempVal = inputStream.read(b);
			while (tempVal != -1)
			{
				bufferByteArray.write(b, 0, tempVal);
				tempVal = inputStream.read(b);

			}
		}
		catch (Exception e)
		{
			Debug.log("Parser Error", e);
		}
		
		origData = bufferByteArray.toByteArray();
				
		// An unsupported or null encoding falls back to the platform default and leaves
		// currentEncoding null.
		try
		{
			this.in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(origData), encoding));
			this.currentEncoding = encoding;
		}
		catch (Exception e)
		{
 			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(origData)));			
		}

	}
		

	public int getNextValue() throws IOException
	{	
		if (lookupCount < bufferSize)
		{
			value = lookupValues[lookupCount++];
		}
		else
		{
			
			value = in.read();
		}
		
		//0 is not a valid value, get the next one
		if (value == 0)
			value = getNextValue();

		currentPosition++;
		return value;
	}

	public String getLookupString()
	{
		String lookupValue = null;

		try
		{
			// If currentLookup < Size of array and currentLookup < buffer size
			// we have data left to shift up
			if (lookupCount < LOOKUP_SIZE && lookupCount < bufferSize)
			{
				// Moves the unconsumed tail to the front: with bufferSize 100 and lookupCount 30,
				// 70 chars move to slots 0-69, and the read below fills from slot 70.
				int j = 0;

				for (int i = lookupCount; i < bufferSize; i++)
					lookupValues[j++] = lookupValues[i];
			}
			else
			{
				bufferSize = LOOKUP_SIZE;
				lookupCount = LOOKUP_SIZE;
			}

			// Read in right amount of data
			int numValues = in.read(lookupValues, bufferSize - lookupCount, LOOKUP_SIZE - (bufferSize - lookupCount));

			// If read was not End, increase buffer size
			if (numValues != -1)
			{
				// If that read returns 20 chars, bufferSize becomes 20 + 100 - 30 = 90 and slots
				// 90-99 are zeroed.
				bufferSize = numValues + bufferSize - lookupCount;
				for (int i = bufferSize; i < LOOKUP_SIZE; i++)
					lookupValues[i] = 0;
			}
			else
			{
				bufferSize = bufferSize - lookupCount;
				for (int i = bufferSize; i < LOOKUP_SIZE; i++)
					lookupValues[i] = 0;
			}

			lookupCount = 0;

			// The string spans all 100 slots, padding included; setting lookupCount to 0 makes
			// getNextValue replay these characters first.
			lookupValue = new String(lookupValues);
		}
		catch (IOException e)
		{
		}
		return lookupValue;
	}

	public boolean resetEncoding(String newEncoding)
	{
		if (newEncoding != null && !newEncoding.equals(currentEncoding))
		{
			// The skip reads currentPosition characters as decoded by the new charset; an
			// unsupported name keeps the old reader and returns false.
			try
			{					
				in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(origData), newEncoding));							
				
				//Get to the same spot in the File
				for (int i = 0; i < currentPosition; i++)
					in.read();			

				lookupCount = LOOKUP_SIZE;
				currentEncoding = newEncoding;
				return true;
			}
			catch (Exception e)
			{
				Debug.log("Parser error", e);
			}
		}
		return false;
	}
}
