/*
 * Holds the settings of one upgrade operation: transfer method, server, file names, destination,
 * install value and several on/off choices, with a getter and a setter for each. Java
 * serialization is customized. serialPersistentFields declares all thirteen stored fields as
 * String, writeObject turns each boolean into its text, and readObject parses that text back.
 * toString gives a one-line summary built from the delete choice, the server, the destination and
 * the method.
 */
package com.fenvetec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;

public class UpgradeProfile extends OperationProfile implements Method, Destination, Install {
	
	/**
	 * These defaults hold only for a new instance; readObject overwrites them, with null when the
	 * stream lacks the field.
	 */
	protected String strMethod = "TFTP";
	protected String strFilename;
	protected String strDestinationFilename;
	protected String strBootFilename;
	protected String strServer;
	protected String strDestination = "FLASH";
	protected String strInstall;
	protected boolean bEnable = false;	
	protected boolean bReboot = false;
	protected boolean bDelete = false;
	protected boolean bDeleteAll = false;
	protected boolean bSetFlag =false;
	protected boolean bSetUnlockGuiFlag =false;
	
	public String getMethod() {
		return strMethod;
	}

	public void setMethod(String strMethod) {
		this.strMethod = strMethod;
	}
	
	public String getFilename() {
		return strFilename;
	}
	
	public String getDestinationFilename() {
		return strDestinationFilename;
	}
	public String getBootFilename() {
		return strBootFilename;
	}
	
	public void setFilename(String strFilename) {
		this.strFilename = strFilename;
	}
	public void setDestinationFilename(String strDestinationFilename) {
		this.strDestinationFilename = strDestinationFilename;
	}
	
	public void setBootFilename(String strBootFilename) {
		this.strBootFilename = strBootFilename;
	}

	public String getServer() {
		return strServer;
	}

	public void setServer(String strServer) {
		this.strServer = strServer;
	}
	
	public String getDestination() {
		return strDestination;
	}

	public void setDestination(String strDestination) {
		this.strDestination = strDestination;
	}

	public String getInstall() {
		return strInstall;
	}

	public void setInstall(String strInstall) {
		this.strInstall = strInstall;
	}

	public boolean getEnable() {
		return bEnable;
	}

	public void setEnable(boolean flag) {
		this.bEnable = flag;
	}

	public boolean getReboot() {
		return bReboot;
	}

	public void setReboot(boolean flag) {
		this.bReboot = flag;
	}

	public boolean getDelete() {
		return bDelete;
	}

	public void setDelete(boolean flag) {
		this.bDelete = flag;
	}
	
	public boolean getDeleteAll() {
		return bDeleteAll;
	}
	
	public void setDeleteAll(boolean flag) {
		this.bDeleteAll = flag;
	}
	
	public void setSetFlag(boolean flag) {
		this.bSetFlag = flag;
	}
	
	public boolean getSetFlag() {
		return bSetFlag;
	}

	public void setUnlockGuiFlag(boolean flag) {
		this.bSetUnlockGuiFlag = flag;
	}
	
	public boolean getUnlockGuiFlag() {
		return bSetUnlockGuiFlag;
	}
	
	// all fields, booleans included, are serialized as strings
	private void writeObject(java.io.ObjectOutputStream stdOutput) throws java.io.IOException {
		// putFields accepts only the names and types declared in serialPersistentFields, so each
		// boolean is put as a String; putting a raw boolean would throw IllegalArgumentException,
		// because the declared type is String.
		ObjectOutputStream.PutField fields = stdOutput.putFields();
		fields.put("strMethod", this.strMethod);
		fields.put("strFilename", this.strFilename);
		fields.put("strServer", this.strServer);
		fields.put("strDestination", this.strDestination);
		fields.put("strInstall", this.strInstall);
		fields.put("bEnable", String.valueOf(this.bEnable));
		fields.put("bReboot", String.valueOf(this.bReboot));
		fields.put("bDelete", String.valueOf(this.bDelete));
		fields.put("bDeleteAll", String.valueOf(this.bDeleteAll));
		fields.put("bSetFlag", String.valueOf(this.bSetFlag));
		fields.put("bSetUnlockGuiFlag", String.valueOf(this.bSetUnlockGuiFlag));
		fields.put("strDestinationFilename", this.strDestinationFilename);
		fields.put("strBootFilename", this.strBootFilename);
		// writeFields must come after every put; a declared field that was never put is written as
		// null.
		stdOutput.writeFields();
	}

	private void readObject(java.io.ObjectInputStream stdInput) throws java.io.IOException {
		java.io.ObjectInputStream.GetField fields = null;
		try {
			// Any failure while reading, including an unknown class, is rethrown as a plain
			// IOException without a message.
			fields = stdInput.readFields();
		}
		catch (Exception e) {
			throw new java.io.IOException();
		}
		// A field absent from the stream yields the default given here: null for text fields and
		// "false" for flags.
		this.strMethod = (String) fields.get("strMethod", null);
		this.strFilename = (String) fields.get("strFilename", null);
		this.strServer = (String) fields.get("strServer", null);
		this.strDestination = (String) fields.get("strDestination", null);
		this.strInstall = (String) fields.get("strInstall", null);
		// Boolean.valueOf gives true only for "true" in any letter case. So "TRUE" gives true, and
		// any other text gives false, including "null" from a null value.
		this.bEnable = Boolean.valueOf(String.valueOf(fields.get("bEnable", "false"))).booleanValue();
		this.bReboot = Boolean.valueOf(String.valueOf(fields.get("bReboot", "false"))).booleanValue();
		this.bDelete = Boolean.valueOf(String.valueOf(fields.get("bDelete", "false"))).booleanValue();
		this.bDeleteAll = Boolean.valueOf(String.valueOf(fields.get("bDeleteAll", "false"))).booleanValue();
		this.bSetFlag = Boolean.valueOf(String.valueOf(fields.get("bSetFlag", "false"))).booleanValue();
		this.bSetUnlockGuiFlag = Boolean.valueOf(String.valueOf(fields.get("bSetUnlockGuiFlag", "false"))).booleanValue();
		this.strDestinationFilename = (String) fields.get("strDestinationFilename", null);
		this.strBootFilename = (String) fields.get("strBootFilename", null);
	}

	public String toString() {
		
		// bDeleteAll takes precedence over bDelete: with both true the summary shows All, with
		// only bDelete it shows Yes, and with neither it shows No.
		String delete = "No";
		if (bDeleteAll)
			delete = "All";
		else if (bDelete)
			delete = "Yes";
		
		// For example, the defaults with bDeleteAll set and no server give "Delete=All Server=null
		// Destination=FLASH Protocol=TFTP", because a null String is appended as "null".
		String string = new StringBuffer().
				append("Delete").append("=").append(delete)
				.append(" ").append("Server").append("=").append(this.strServer)
				.append(" ").append("Destination").append("=").append(this.strDestination)
				.append(" ").append("Protocol").append("=").append(this.strMethod)
				.toString();
		return string;
	}

	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, keeping
	 * its message.
	 */
	static Class class$(String string) {
		try {
			return Class.forName(string);
		}
		catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}
	/**
	 * Caches String's Class once it is resolved, so class$ runs only for the first entry of the
	 * array below, since static fields start null and initialize in textual order.
	 */
	static Class stringClass;
	/**
	 * Serialization stores exactly these thirteen names, all typed String, instead of the declared
	 * fields. The names must match those used in writeObject and readObject, since putting or
	 * getting a name that is not listed here throws IllegalArgumentException.
	 */
	private static final ObjectStreamField[] serialPersistentFields = 
		{new ObjectStreamField("strMethod", 
			   				   (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))), 
		 new ObjectStreamField("strFilename", 
	   		   				   (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
	 	 new ObjectStreamField("strServer", 
		   		   	           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("strDestination", 
		   		   	           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("strInstall", 
		   		   	           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bEnable", 
		   		   	           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bReboot", 
		       		           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bDelete", 
		       		           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bDeleteAll", 
		       		           (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bSetFlag", 
		           		       (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("bSetUnlockGuiFlag", 
		           		       (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
		 new ObjectStreamField("strDestinationFilename", 
		           		       (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String"))),
         new ObjectStreamField("strBootFilename",
    		    		       (stringClass != null) ? stringClass : (stringClass = class$("java.lang.String")))};
}
