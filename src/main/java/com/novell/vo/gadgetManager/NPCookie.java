/*
 * Holds a user name and key and converts them to and from a hex string through Java serialization.
 * getObjectAsString serializes the object and appends each byte's hex form from
 * GUID.byteAsHexString, and getNewObject turns such a string back into bytes with
 * GUID.HexStringAsByte and deserializes them.
 */
package com.novell.vo.gadgetManager;

import com.novell.vo.configManager.GUID;
import com.novell.vo.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NPCookie implements Serializable {
	private String username = null;
	private String key = null;
	
	public NPCookie(String uName, String sKey) {
		username = uName;
		key = sKey;
	}
	public static NPCookie getNewObject(String cookieHexAsString) {
		byte[] cloneByte = GUID.HexStringAsByte(cookieHexAsString);
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		NPCookie cookie = null;
		try{
			bis = new ByteArrayInputStream(cloneByte);
			// Resolution rejects every class whose name is not NPCookie, and every proxy class,
			// with InvalidClassException.
			ois = new ObjectInputStream(bis) {
				protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!NPCookie.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in cookie");
					return super.resolveClass(desc);
				}
				protected Class resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("unexpected proxy class in cookie");
				}
			};
			cookie = (NPCookie)ois.readObject();
			ois.close();
			bis.close();
		} catch(Exception e){
			return null;
		}
		
		return cookie;
	}
	public String getUserDN() {
		return username;
	}
	
	public String getKey() {
		return key;
	}
	public String getObjectAsString() {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try{
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			byte[] cloneByte = bos.toByteArray();
			oos.flush();
			bos.close();
			String strRet = "";
			
			for(int i=0;i < cloneByte.length;i++)
				strRet += GUID.byteAsHexString(cloneByte[i]);
			return strRet;
		} catch(Exception e){
			Debug.log("NPCookie", 1, e);
		}
		return null;
	}
}
