package com.fenvetec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Vector;

/**
 * A custom <code>Vector</code> that contains the groups of one family of
 * devices, together with the models the family supports.
 * 
 * <p>The <code>Family</code> class is the custom <code>Vector</code> of 
 * <code>Group</code> objects, containing information of all the groups that
 * has been made.</p>
 * @see UpgradeProfile
 * @see GuiProfile
 */
public class Family extends Vector implements Serializable, Filename {
	private static boolean debug = false;
	private String strFamily;
	private Vector vSupportedModel = new Vector();
	private Vector vModelIdentifier = new Vector();
	/**
	 * Cached String class, filled on first use by the serialPersistentFields initializer below.
	 */
	static Class stringClass;
	
	/**
	 * Only strFamily goes into the serial form of this class. The groups travel through Vector's
	 * own serialization, and the two model vectors are not written at all.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
		new ObjectStreamField("strFamily", 
                              stringClass == null ? 
                              (stringClass = loadClass("java.lang.String")) : 
                              stringClass)
	};
	
        /** Creates an empty <code>Family</code> object. */
	public Family() {}
	
        /**
         * Creates a <code>Family</code> object. 
         * @param      strFamily   the name of the <code>Family</code>.
         */
	public Family(String strFamily) {this.strFamily = strFamily;}
	/**
         *@return <code>Vector</code> of supported model.
         */
        public Vector getSupportedModel() {return vSupportedModel;}
       /**
         *@return <code>Vector</code> of displayed supported model.
         */
        public Vector getModelIdentifiers() {return vModelIdentifier;}
	
	/**
         * Adds a model given as <code>identifier=model</code>.
         */
        public void addModel(String model) {
		// Splits at the last '=', so "A=B=C" gives identifier "A=B" and model "C". Both vectors
		// grow together, so the same index pairs an identifier with its model. Text without '='
		// throws StringIndexOutOfBoundsException here, before either vector changes.
		vModelIdentifier.addElement(model.substring(0,model.lastIndexOf("=")));
		vSupportedModel.addElement(model.substring(model.lastIndexOf("=")+1));
	}
	
        /**
         *@return Family.
         */
        public String getFamily() {return strFamily;}
	
        /**
         * Sets the <code>Family</code>.
         *@param strFamily Family to set.
         */
	public void setFamily(String strFamily) {this.strFamily = strFamily;}
	/**
         * Writes the <code>Family</code> name to the stream.
         */
        private void writeObject(ObjectOutputStream stdOutput) throws IOException{
		ObjectOutputStream.PutField fields = stdOutput.putFields();
		fields.put("strFamily", strFamily);
		stdOutput.writeFields();
	}
	
        /**
         *Reads the <code>Family</code> name from the stream.
         */
        private void readObject(ObjectInputStream stdInput) throws IOException {
		ObjectInputStream.GetField fields = null;
		// Any failure while reading the fields is rethrown as a bare IOException, without the
		// cause.
		try {fields = stdInput.readFields();}
                catch(Exception e) {throw new IOException();}
		// A missing or null name is read back as null.
		strFamily = (String)fields.get("strFamily", null);
		vSupportedModel = new Vector();
		vModelIdentifier = new Vector();
	}
	/**
         * Displays the <code>Family</code>.
         *@return String (string representation of the family)
         */
        public String toString() {return strFamily;}
        /**
         *@param        strGroup       The group name
         *
         *@return true if the group exist in the families group, otherwise it
         *        returns false.
         *@exception        Exception
         */
        public boolean exist(String strGroup) throws Exception {
		// Group names match case-insensitively, so "Lab" and "LAB" count as the same group.
		for(int ctr=0; ctr<size(); ctr++) {
			Group group = (Group)elementAt(ctr);
			if(group.toString().compareToIgnoreCase(strGroup) == 0) {
				return true;
			}
		}
		return false;
	}
	/**
         * Retrieves the <code>Group</code> name of the device.
         *@param        strIpAddress       The device IP address
         *
         *@return        The group name.
         *@exception        Exception
         */
        public String getGroup(String strIpAddress) throws Exception {
		Device device = null;
		Group group = null;
		// Devices are matched by their toString() text with an exact, case-sensitive comparison.
		// The first group holding that device wins.
		for(int ctr=0; ctr<size(); ctr++) {
			group = (Group)elementAt(ctr);
			for(int i=0; i<group.size(); i++) {
				device = (Device)group.get(i);
				if(strIpAddress.equals(device.toString())) {
                                    return group.toString();
				}
			}
		}
                // Signals a miss by throwing, never by returning null.
                throw new ObjectNotFoundException();
	}
	/**
         * Retrieves the <code>Device</code> object.
         *
         *@return        <code>Device</code> object.
         *@exception Exception
         */
        public Device getDevice(String strIpAddress) throws Exception {
		Device device = null;
		Group group = null;
		for(int ctr=0; ctr<size(); ctr++) {
			group = (Group)elementAt(ctr);
			for(int i=0; i<group.size(); i++) {
				device = (Device)group.get(i);
				if(strIpAddress.equals(device.toString())) {
					return device;
				}
			}
		}
                throw new ObjectNotFoundException();
	}
	/**
         * Retrieves the <code>Group</code> object.
         *@param        strGroup                The name of the group.
         *@return <code>Group</code> object.
         *@exception        ObjectNotFoundException
         *@exception Exception
         */
        public Group get(String strGroup) throws ObjectNotFoundException, Exception {
		String s ="";
		for(int i=0; i<size(); i++) {
			Group group = (Group)elementAt(i);
			s = group.toString();
			if(group.toString().compareToIgnoreCase(strGroup) == 0) {return group;}
		}
                throw new ObjectNotFoundException();
	}
	/**
	 * Returns the index of the <code>Group</code> name.
         *
         *@param        strGroup       The groupe name
         *
         *@return the index of the <code>Group</code> given its name.
         *@exception        ObjectNotFoundException                
         *@exception        Exception                
         */
        public int indexOf(String strGroup) throws ObjectNotFoundException, Exception {
		// A String argument selects this overload rather than Vector.indexOf(Object). It compares
		// case-insensitively and throws instead of returning -1.
		for(int i=0; i<size(); i++) {
			Group group = (Group)elementAt(i);
			if(group.toString().compareToIgnoreCase(strGroup) == 0) {return i;}
		}
                throw new ObjectNotFoundException();
	}
	// Resolves a class by name for the serial field descriptors
	static Class loadClass(String className) {
		// A lookup failure here surfaces as NoClassDefFoundError while the class is being
		// initialized.
		try {return Class.forName(className);}
		catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
	}
}
