package com.fenvetec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Vector;

/**
 * A custom <code>Vector</code> that contains all
 * <code>Device</code> objects in the upload families.
 * 
 * <p>The <code>Group</code> class is the custom <code>Vector</code> of 
 * unique names of <code>Device</code> objects, containing information of 
 * all the devices that upload tasks can execute update information on.</p>
 * @see Family
 * @see Device
 */
public class Group extends Vector implements Serializable {
	private static boolean debug = false;
	private String strGroup;
	static Class stringClass;
	
	/**
	 * Only strGroup goes into the serial form of this class. Devices travel through Vector's own
	 * serialization.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
		new ObjectStreamField("strGroup", 
                              stringClass == null ? 
                              (stringClass = loadClass("java.lang.String")) : 
                              stringClass)
	};
	
         /** Creates an empty <code>Group</code> object. */
	public Group() {}
	
        /**
         * Creates a <code>Group</code> object. 
         * @param      strGroup   the name of the <code>Group</code>.
         */
	public Group(String strGroup) {this.strGroup = strGroup;}
	
        /**
         * Returns the <code>Group</code> name.
         *@return String (the group name)
         */
        public String getGroup() {return strGroup;}
	
        /**
         * Sets the <code>Group</code> name. 
         * @param        strGroup         the name of the <code>Group</code>.
         */
        public void setGroup(String strGroup) {this.strGroup = strGroup;}
	
	private void writeObject(ObjectOutputStream stdOutput) throws IOException{
		ObjectOutputStream.PutField fields = stdOutput.putFields();
		fields.put("strGroup", strGroup);
		stdOutput.writeFields();
	}
	
	/**
	 * Allows you to set the <code>Group</code> name by reading data from a file.
	 * @param        stdInput        for retrieving the name from the file.
         */ 
        private void readObject(ObjectInputStream stdInput) throws IOException {
		ObjectInputStream.GetField fields = null;
		// Any failure while reading the fields is rethrown as a bare IOException, without the
		// cause.
		try {fields = stdInput.readFields();}
                catch(Exception e) {throw new IOException();}
		// A missing or null name is read back as null.
		strGroup = (String)fields.get("strGroup", null);
	}
	
        /** Displays the <code>Group</code>.
         * @return the <code>Group</code> name.
         */
        public String toString() {return strGroup;}
	/**
	 * Checks to see if the <code>Device</code> IP address exists in the <code>Group</code>.
	 *
	 * @param strIPAddress      the device IP address to check.
	 *
	 */
        public boolean exist(String strIPAddress) throws Exception {
		Device device;
		for(int ctr=0; ctr<size(); ctr++) {
			device = (Device)elementAt(ctr);
			// Case-insensitive match on the device's toString() text. get() below compares
			// exactly, so the two can disagree on letter case.
			if(device.toString().toLowerCase().equals(strIPAddress.toLowerCase())) return true;
		}
		return false;
	}
	/**
         * Retrieves it only if the  <code>Device</code> IP address exists in the
	 * <code>Group</code>.
         * @param       strIPAddress         the IP address.
	 * @exception  ObjectNotFoundException
         * @return Device a  <code>Device</code> object.
         */
        public Device get(String strIPAddress) throws ObjectNotFoundException, Exception {
		for(int i=0; i<size(); i++) {
			Device device = (Device)elementAt(i);
			// Exact, case-sensitive comparison.
			if(device.toString().equals(strIPAddress)) return device;
		}
                throw new ObjectNotFoundException();
	}
	
	// Resolves a class by name for the serial field descriptors
	static Class loadClass(String className) {
		try {return Class.forName(className);}
		catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
	}
}
