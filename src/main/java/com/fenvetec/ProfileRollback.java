/*
 * Keeps the record of one operation (profile text, properties, time stamp, device list and an ATR
 * string) and persists it to a single history file through Java serialization. save writes this
 * object to the file, and load reads one back and copies its fields into the current instance, so
 * each save replaces the previous record. The custom writeObject and readObject move the five
 * fields by name, matching serialPersistentFields. start hands each entry of a given list to its
 * DeviceRollback in turn.
 */
package com.fenvetec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Vector;

public class ProfileRollback implements Serializable {
    static final long serialVersionUID = 2802744463863653584L;
    /**
     * Deserialization does not run this initializer, so the copy read in load has it null; load
     * copies only the persisted fields, so this instance keeps its own group.
     */
    private transient ThreadGroup threadGroup = new ThreadGroup("RollbackProfile");
    /**
     * Fixed once at class load as the history folder, the platform separator and a file named
     * history, so load and save always use the same single path.
     */
    private static final String ROLLBACK_FILE = new StringBuffer().append(UpgradeManagerDirectory.getAbsoluteFolderName("history")).append(System.getProperty("file.separator")).append("history").toString();
    private String operationProfile;
    private String operationProperties;
    private String dateTime;
    private Vector devices;
    private String isATRDevice = "";

    public void setOperationProfile(String operationProfile) {
        this.operationProfile = operationProfile;
    }

    public void setOperationProperties(String operationProperties) {
        this.operationProperties = operationProperties;
    }

    /**
     * The cast runs at once, so anything other than a Vector or null throws ClassCastException
     * here.
     */
    public void setDevices(Object devices) {
        this.devices = (Vector) devices;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setATRDevice(String isATRDevice) {
        this.isATRDevice = isATRDevice;
    }

    public String getOperationProfile() {
        return operationProfile;
    }

    public String getOperationProperties() {
        return operationProperties;
    }

    public Vector getDevices() {
        return devices;
    }

    public String getDateTime() {
        return dateTime;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public String getATRDevice() {
        return isATRDevice;
    }

    /**
     * Fields are assigned only after readObject and the cast succeed, so a missing file or a
     * stored object of another type leaves this instance unchanged.
     */
    public void load() throws Exception {
        FileInputStream fis = new FileInputStream(ROLLBACK_FILE);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);

            ProfileRollback object = null;
            object = (ProfileRollback) ois.readObject();

            this.operationProfile = object.getOperationProfile();
            this.operationProperties = object.getOperationProperties();
            this.dateTime = object.getDateTime();
            this.devices = object.getDevices();
            this.isATRDevice = object.getATRDevice();
            ois.close();
        } finally {
            fis.close();
        }
    }

    public void save() throws Exception {
        FileOutputStream fos = new FileOutputStream(ROLLBACK_FILE);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Each element's DeviceRollback.start runs in list order on the calling thread. A failure,
     * including a failed cast, is printed and the loop moves on. An empty list does nothing.
     */
    public void start(Vector deviceRollbackData) throws Exception {
        for (int ctr = 0; ctr < deviceRollbackData.size(); ctr++) {
            try {
                ((DeviceRollback) deviceRollbackData.elementAt(ctr)).start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    private void writeObject(ObjectOutputStream stdOutput) throws IOException {
        ObjectOutputStream.PutField fields = stdOutput.putFields();
        fields.put("operationProfile", operationProfile);
        fields.put("operationProperties", operationProperties);
        fields.put("dateTime", dateTime);
        fields.put("devices", devices);
        fields.put("isATRDevice", isATRDevice);
        stdOutput.writeFields();
    }

    /**
     * Any failure reading the fields becomes a plain IOException without its cause. A field absent
     * from the stream reads as null, not the "" default of isATRDevice.
     */
    private void readObject(ObjectInputStream stdInput) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = null;
        try {
            fields = stdInput.readFields();
        } catch (Exception e) {
            throw new IOException();
        }

        operationProfile = (String) fields.get("operationProfile", null);
        operationProperties = (String) fields.get("operationProperties", null);
        dateTime = (String) fields.get("dateTime", null);
        devices = (Vector) fields.get("devices", null);
        isATRDevice = (String) fields.get("isATRDevice", null);
    }

    /**
     * The five names here must stay in step with the put and get keys in writeObject and
     * readObject.
     */
    private static final ObjectStreamField[] serialPersistentFields = 
        {    
            new ObjectStreamField("operationProfile", String.class),
            new ObjectStreamField("operationProperties", String.class),
            new ObjectStreamField("dateTime", String.class),
            new ObjectStreamField("devices", Vector.class),
            new ObjectStreamField("isATRDevice", Boolean.class),
        };
}
