/*
 * Holds an identifier as raw bytes and converts it to and from the braced, hyphenated hex text
 * form. The no-argument constructor builds the bytes from a random int, the current time in
 * milliseconds and the local host address. One Random and one cached address are shared by all
 * instances. The string constructor parses the text form, and the byte constructor keeps the given
 * array. equals requires both sides to pass isValid, while toString and toShortString print
 * whatever bytes are held.
 */
package com.novell.vo.configManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;

public class GUID implements Serializable
{
	private byte[] bytes;
    private static Random m_randomNumber = null;
    private static InetAddress m_netAddress = null;
	
	public GUID()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        DataOutputStream dos = new DataOutputStream(os);

        try {
            if ( m_randomNumber == null ) {
                m_randomNumber = new Random();
            }
            // The layout is 4 random bytes, then 8 time bytes, then the address; with a 4-byte
            // IPv4 address the total is the 16 bytes that isValid requires.
            dos.writeInt( m_randomNumber.nextInt() );
            dos.writeLong( (new Date()).getTime() );
                                      
            try {
                if ( m_netAddress == null ) {
                    m_netAddress = InetAddress.getLocalHost();
                }
                dos.write( m_netAddress.getAddress() );
            } catch (UnknownHostException ex) {
                // When the host name cannot be resolved, a second random int fills the last 4
                // bytes instead of the address.
                dos.writeInt(  m_randomNumber.nextInt() );
            }
                        
            // If anything above throws, bytes stays null and toString returns {}.
            bytes = os.toByteArray();
        } catch (Exception ex) {}
	}
	
	public GUID(String guid)
	{
		bytes = StringToGUIDData(guid);
	}
	
	public GUID(byte[] rawData)
	{
		bytes = rawData;
	}
	
	public boolean isValid()
	{
		return (bytes != null && bytes.length == 16);
	}
	
	static public GUID StringToGUID(String guid)
	{
		GUID g = new GUID(guid);
		return g;
	}
	
	public byte[] bytes()
	{
		return bytes;
	}
	
	/**
	 * Only digits and uppercase A-F map to their values; lowercase letters and any other character
	 * become 0.
	 */
	static private byte CharToByte(char theChar)
	{
		byte b = 0;
		switch( theChar )
		{
			case '0': b = 0x0; break;
			case '1': b = 0x1; break;
			case '2': b = 0x2; break;
			case '3': b = 0x3; break;
			case '4': b = 0x4; break;
			case '5': b = 0x5; break;
			case '6': b = 0x6; break;
			case '7': b = 0x7; break;
			case '8': b = 0x8; break;
			case '9': b = 0x9; break;
			case 'A': b = 0xA; break;
			case 'B': b = 0xB; break;
			case 'C': b = 0xC; break;
			case 'D': b = 0xD; break;
			case 'E': b = 0xE; break;
			case 'F': b = 0xF; break;
			default: b = 0; break;
		}
		return b;
	}
	
	static private byte[] StringToGUIDData( String guid )
	{
		// Requires exactly 38 characters with braces at both ends; the hyphens at positions 9, 14,
		// 19 and 24 are skipped by the loops below, not checked.
		if ( guid.length() !=  38 )
		{	
			return null;
		}
		if ( guid.charAt( 0 ) != '{' ||  guid.charAt( 37 ) != '}' )
		{
			return null; // invalid data
		}
		
		byte[] dataBytes = new byte[ 16 ];
		int i = 1;
		int j = 0;

		// Each pair of hex digits becomes one byte (high digit times 16 plus low) in text order.
		// Characters 1-8 fill bytes 0-3, 10-13 fill 4-5, 15-18 fill 6-7, 20-23 fill 8-9 and 25-36
		// fill 10-15. For example "A5" gives 10*16+5 = 165, which the cast stores as -91.
		for( ; i < 9; i+=2, j++ )
		{
			int w1 = CharToByte( guid.charAt( i ) );
			int w2 = CharToByte( guid.charAt( i+1 ) );
			w1 = w1 * 16;
			dataBytes[ j ] = ( byte )( w1 +  w2);
		}
		
		for( i = 10, j = 4; i < 14; i+=2, j++ )
		{
			int w1 = CharToByte( guid.charAt( i ) );
			int w2 = CharToByte( guid.charAt( i+1 ) );
			w1 = w1 * 16;
			dataBytes[ j ] = ( byte )( w1 +  w2);
		}
		
		for( i = 15, j = 6; i< 19; i+=2,j++ )
		{
			int w1 = CharToByte( guid.charAt( i ) );
			int w2 = CharToByte( guid.charAt( i+1 ) );
			w1 = w1 * 16;
			dataBytes[ j ] = ( byte ) (w1 + w2 );
		}
		
		for( i = 20, j = 8; i < 24; i+=2,j++ )
		{
			int w1 = CharToByte( guid.charAt( i ) );
			int w2 = CharToByte( guid.charAt( i+1 ) );
			w1 = w1 * 16;
			dataBytes[ j ] = ( byte ) (w1 + w2);
		}
		
		for( i = 25, j = 10; i< 37; i+=2,j++ )
		{
			int w1 = CharToByte( guid.charAt( i ) );
			int w2 = CharToByte( guid.charAt( i+1 ) );
			w1 = w1 * 16;
			dataBytes[ j ] = ( byte ) (w1 + w2);
		}
		
		return dataBytes;
		
	}
	
	/**
	 * Takes a signed byte value and prints it as two uppercase hex digits. For example -91 becomes
	 * 256-91 = 165, printed as A5, and 5 prints as "5", which is padded to 05.
	 */
	static public String byteAsHexString( int b )
	{
		if(b == 0)
			return "00";
		
		long l = b;
		if(b < 0)
			l = 256 + b;
			
		String s = Long.toString( l, 16 ).toUpperCase();

		if ( s.length() == 1 )
			s = "0"+s;
		return s;
	}
	
	/**
	 * Expects an even-length string of uppercase hex digits. The ++i in the body makes each pass
	 * consume two characters, so "0FA5" yields 15 and -91.
	 */
	static public byte[] HexStringAsByte(String hexstring)
	{
		byte[] bytes = new byte[hexstring.length() / 2];
		for (int i = 0, c = 0; i < hexstring.length(); i++, c++)
		{
			bytes[c] = (byte) ((16 * GUID.CharToByte(hexstring.charAt(i))) + GUID.CharToByte(hexstring.charAt(++i)));
		}

		return bytes;
	}

	
	/**
	 * Takes a GUID parameter, so it overloads rather than overrides Object.equals. The isValid
	 * check ensures both arrays hold 16 bytes, which keeps the indexing into g in bounds.
	 */
	public boolean equals(GUID g)
	{
		boolean boolValue = true;
		if(!isValid() || !g.isValid())
		{
			return false;
		}
		
		for(int i = 0; i < bytes.length; i++ )
		{
			if(bytes[i] != g.bytes()[i])
			{
				boolValue = false;
				break;
			}
		}
		return boolValue;
	}
	
	public String toString()
	{
		if(bytes == null)
			return "{}";
		
		// {0F6AA028-A1E3-48D9-9723-64AA9E7F032A} 
		
		StringBuffer s = new StringBuffer("{");
		int i = 0;
		// Groups the bytes 4-2-2-2-6 as in the sample above, with the hyphen after index 9
		// splitting the last 8 bytes. If fewer bytes are held, the loops stop early but the first
		// three hyphens are still written.
		for(i = 0; i < 4 && i < bytes.length; i++)
		{
			s.append(byteAsHexString(bytes[i]));
		}
		s.append("-");
		for(; i < 6 && i < bytes.length; i++)
		{
			s = s.append(byteAsHexString(bytes[i]));
		}
		s.append("-");
		for(; i < 8 && i < bytes.length; i++)
		{
			s = s.append(byteAsHexString(bytes[i]));
		}
		s.append("-");
		for(; i < 16 && i < bytes.length; i++)
		{
			s = s.append(byteAsHexString(bytes[i]));
			if(i == 9)
			{
				s.append("-");
			}
		}
		s.append("}");

		return s.toString().toUpperCase();
	}
	
	/**
	 * Returns bytes 2 through 11 as 20 hex digits with no braces or hyphens.
	 */
	public String toShortString()
	{
		if(bytes == null)
			return "{}";

		StringBuffer s = new StringBuffer();
		int i = 2;
		for ( ; i < 12 && i < bytes.length; i++)
		{
			s = s.append(byteAsHexString(bytes[i]));
		}
		return s.toString().toUpperCase();
	}
}
