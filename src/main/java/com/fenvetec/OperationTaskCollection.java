/*
 * Keeps the scheduled tasks as one serialized object in the tasks file of the task folder. load
 * replaces the list with the file's contents, treating an empty file as no tasks. save sorts the
 * tasks by execution time, earliest first, before writing, so the file always holds them in that
 * order.
 */
package com.fenvetec;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 *  Collection of scheduled upgrade/configuration information.
 *
 */
public class OperationTaskCollection extends Vector {
    private static final String TASK_FILE = new StringBuffer().append(UpgradeManagerDirectory.getAbsoluteFolderName("task")).append(System.getProperty("file.separator")).append("tasks").toString();

    /**
     * Orders tasks by execution time: a later task compares as 1, an equal time as 0 and an
     * earlier one as -1; each task needs a non-null execution time.
     */
    private static Comparator dateComparator = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            OperationTask task1 = (OperationTask) obj1;
            OperationTask task2 = (OperationTask) obj2;

            if (task1.getExecutionTime().after(task2.getExecutionTime())) {
                return 1;
            }

            if (!task1.getExecutionTime().before(task2.getExecutionTime())) {
                return 0;
            }

            return -1;
        }
    };

    public void load() throws Exception {
        removeAllElements();

        File file = new File(TASK_FILE);

        // A missing file is created empty, and the ObjectInputStream constructor then throws the
        // EOFException caught below.
        if (!file.exists()) {
            file.createNewFile();
        }

        file.getName();

        Vector buffer = new Vector();
        FileInputStream fis = new FileInputStream(file);

        try {
            ObjectInputStream ois = new ObjectInputStream(fis);

            // The stored object must be an OperationTaskCollection; its elements are appended
            // after the clearing above, so the list matches the file.
            addAll((OperationTaskCollection) ois.readObject());

            ois.close();
        } catch (EOFException e) {
            // an empty file holds no tasks
        } finally {
            fis.close();
        }
    }

    public void save() throws Exception {
        // Sorting in place also reorders this list for callers, not only the file.
        Collections.sort(this, dateComparator);

        File file = new File(TASK_FILE);

        // canWrite is false for a missing file, where delete does nothing; FileOutputStream then
        // creates the file.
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
