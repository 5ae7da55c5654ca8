/*
 * Keeps a list of operation profiles stored as one serialized object in the operation.list file of
 * the history folder. load replaces the contents with what the file holds and save writes the
 * whole list back. addOperation does nothing and isRollbackPossible returns false.
 */
package com.fenvetec;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class OperationAudit extends Vector {
    private static final String OPERATION_LIST_FILE = new StringBuffer().append(UpgradeManagerDirectory.getAbsoluteFolderName("history")).append(System.getProperty("file.separator")).append("operation.list").toString();

    public OperationAudit() {

    }

    public void addOperation() {

    }

    public OperationProfile getLastOperation() {
        // lastElement throws NoSuchElementException when the list is empty.
        return (OperationProfile) lastElement();
    }

    public boolean isRollbackPossible() {
        return false;
    }

    public void load() throws Exception {
        removeAllElements();

        File file = new File(OPERATION_LIST_FILE);

        // A missing file is created empty; the ObjectInputStream constructor then hits end of
        // stream reading the header, and the EOFException catch leaves the list empty.
        if (!file.exists()) {
            file.createNewFile();
        }

        file.getName();

        Vector buffer = new Vector();
        FileInputStream fis = new FileInputStream(file);

        try {
            ObjectInputStream ois = new ObjectInputStream(fis);

            // The stored object must be an OperationAudit; its elements are appended after the
            // clearing above, so load replaces rather than merges.
            addAll((OperationAudit) ois.readObject());

            ois.close();
        } catch (EOFException e) {
            // an empty file holds no operations
        } finally {
            fis.close();
        }
    }

    public void save() throws Exception {
        File file = new File(OPERATION_LIST_FILE);

        // canWrite is false for a file that does not exist, where delete does nothing;
        // FileOutputStream then creates the file.
        if (!file.canWrite()) {
            file.delete();
        }

        FileOutputStream fos = new FileOutputStream(file);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(this);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }
}
