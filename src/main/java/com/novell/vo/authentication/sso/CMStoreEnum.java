/*
 * Wraps one config record for store enumeration; setData changes that record, which updateElement
 * then writes back.
 */
package com.novell.vo.authentication.sso;

import com.novell.vo.configManager.ObjectConfigRecord;

public class CMStoreEnum implements StoreEnumObject {
	public ObjectConfigRecord theRecord;
	
	public CMStoreEnum(ObjectConfigRecord rec) {
		theRecord = rec;
	}
	public byte[] getStoreObject(){
		return theRecord.getRecordData();
	}
	public void setData(byte[] data){
		theRecord.setRecordData(data);
	}
}
