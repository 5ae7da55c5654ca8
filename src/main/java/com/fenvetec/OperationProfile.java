package com.fenvetec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 *  Serializable data collection of information related to the operated upgrade/configuration profile.
 *
 */
public class OperationProfile extends Vector implements Serializable {
    static final long serialVersionUID = -3214796385210806879L;

    protected volatile boolean bAbort = false;

    protected transient ThreadGroup tgOperation;

    public OperationProfile() {
        tgOperation = new ThreadGroup("tgOperation");
    }

    public void stopOperation() {
        bAbort = true;
    }

    public boolean isAbort() {
        return bAbort;
    }

    public ThreadGroup getThreadGroup() {
        return tgOperation;
    }

    // A profile read from a file is built without the constructor, so it gets its thread group here.
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        tgOperation = new ThreadGroup("tgOperation");
    }

    public void save(String strFilename) throws Exception {
        FileOutputStream fos = new FileOutputStream(strFilename);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(this);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    public static Object load(String strFilename) throws InvalidFileException {
        try {
            FileInputStream fis = new FileInputStream(strFilename);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object object = ois.readObject();

                ois.close();

                return object;
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            throw new InvalidFileException();
        }
    }

    public void start(DataCollection dc) {

    }

    /**
     * Two methods to default the ATR device type so 
     * bind the app type within the sub-class.  The default value will be
     * no ATR type.
     */
    private static String isATRDevice = "";
    public static String getDeviceATR() {
        return isATRDevice;
    }
    
    public static void setDeviceATR(String isATR) {
        isATRDevice = isATR;
    }
}
