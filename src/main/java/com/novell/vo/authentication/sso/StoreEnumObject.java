package com.novell.vo.authentication.sso;

/**
 * One stored secret handed out by StoreSS.getNextElement; its data can be replaced and written
 * back with StoreSS.updateElement.
 */
public interface StoreEnumObject {

	/**
	 * The bytes as stored; callers decrypt a copy of them.
	 */
	public byte[] getStoreObject();

	public void setData(byte[] data);
}
