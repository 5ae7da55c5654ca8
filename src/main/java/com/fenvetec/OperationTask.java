/*
 * Stores one scheduled task: its name, operation type, execution time, int status, the
 * OperationProfile to run and a device type text. Serialization goes through
 * serialPersistentFields and custom writeObject/readObject, which store members under stream names
 * that differ from the member names and box status as an Integer. After reading, the profile gets
 * a new thread group, because OperationProfile keeps its thread group transient.
 */
package com.fenvetec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Serializable data collection of information related to the scheduled upgrade/configuration task.
 *  This class contains entry like taskname, operation type, execution time, operation profile
 *  and status of the scheduled task.
 * 
 *
 */
public class OperationTask implements Serializable {
    static final long serialVersionUID = 2875814126624025113L;

    private String taskName;
    private String operationType;
    private Date executionTime;
    private int status;
    private OperationProfile profile;
    private String isATRDevice;

    /**
     * Named status values; setStatus accepts any int, and these four are the ones given names
     * here.
     */
    public static int STATUS_DONE = 0;
    public static int STATUS_PENDING = 1;
    public static int STATUS_ABORTED = 2;
    public static int STATUS_EXPIRED = 3;

    /**
     * Day, short month name, year and 12-hour time with seconds and AM/PM marker; the second
     * pattern drops the seconds.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");
    public static final SimpleDateFormat DATE_FORMAT_NO_SEC = new SimpleDateFormat("dd MMM yyyy hh:mm a");

    public String getTaskName() {
        return taskName;
    }

    public String getOperationType() {
        return operationType;
    }

    public OperationProfile getProfile() {
        return profile;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public int getStatus() {
        return status;
    }

    public String getATRDevice() {
        return isATRDevice;
    }

    public void setTaskName(String name) {
        taskName = name;
    }

    public void setOperationType(String operation) {
        operationType = operation;
    }

    public void setOperationProfile(OperationProfile profile) {
        this.profile = profile;
    }

    public void setExecutionTime(Date executionTime) {
        this.executionTime = executionTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setATRDevice(String isATRDevice) {
        this.isATRDevice = isATRDevice;
    }

    private void writeObject(ObjectOutputStream stdOutput) throws IOException {
        ObjectOutputStream.PutField fields = stdOutput.putFields();

        // Stream names differ from the members: taskName is stored as "name", operationType as
        // "operation" and isATRDevice as "atrdevice"; they must match serialPersistentFields.
        fields.put("name", taskName);
        fields.put("operation", operationType);
        fields.put("executionTime", executionTime);
        // Boxed because serialPersistentFields declares status as Integer, and PutField.put with
        // an object needs a value of the declared type.
        fields.put("status", new Integer(status));
        fields.put("profile", profile);
        fields.put("atrdevice",isATRDevice);

        stdOutput.writeFields();
    }

    private void readObject(ObjectInputStream stdInput) throws IOException {
        ObjectInputStream.GetField fields = null;

        try {
            // Any read failure, including an unknown class, becomes a plain IOException without a
            // cause.
            fields = stdInput.readFields();
        } catch (Exception e) {
            throw new IOException();
        }

        taskName = (String) fields.get("name", null);
        operationType = (String) fields.get("operation", null);
        executionTime = (Date) fields.get("executionTime", null);
        // The Integer is read back through its text, so a stored 1 gives "1" and then 1; the
        // status field must be present, since the null default would fail on toString.
        status = Integer.parseInt(fields.get("status", null).toString());
        profile = (OperationProfile) fields.get("profile", null);
        isATRDevice = (String) fields.get("atrdevice", null);

        // The profile from the stream must be non-null, because it gets a fresh thread group here;
        // tgOperation is reachable as both classes share a package.
        profile.tgOperation = new ThreadGroup("tgOperation");
    }

    public String toString() {
        // Shows only the execution time as Date's default text, so the time must be set before
        // this is called.
        return executionTime.toString();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error usable in a static field
     * initializer.
     */
    static Class classForName(String class_name) {
        Class x = null;

        try {
            x = Class.forName(class_name);
        } catch (ClassNotFoundException no) {
            throw new NoClassDefFoundError(no.getMessage());
        }

        return x;
    }

    static Class stringClass;
    static Class dateClass;
    static Class integerClass;
    static Class operationProfileClass;

    /**
     * Declares the six serialized fields and their types in the order writeObject puts them; each
     * class reference is looked up once and cached, so later String entries reuse stringClass.
     */
    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("name", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), new ObjectStreamField("operation", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), new ObjectStreamField("executionTime", dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass), new ObjectStreamField("status", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass), new ObjectStreamField("profile", operationProfileClass == null ? (operationProfileClass = classForName("com.fenvetec.OperationProfile")) : operationProfileClass), new ObjectStreamField("atrdevice", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)};
}
