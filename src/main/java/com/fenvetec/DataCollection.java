/*
 * Holds the device inventory as a three-level tree and keeps it in step with one serialized .grp
 * file per group under DATA_PATH. The tree is a Vector of Family objects, each holding Group
 * objects that hold Devices. The default constructor builds the family list from INI lines, and
 * lookups flatten the tree to find devices by address, serial number or name. Each edit method
 * first makes sure the data folder exists, changes the tree in memory, then writes or deletes the
 * affected group file, undoing the in-memory change if that file step fails. Static helpers read a
 * single group file back into a collection, import devices from CSV and write serial numbers out.
 */
package com.fenvetec;

import com.fenvetec.util.CSVParser;

import gui.ati.DataCollectionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Elements must be Family objects; the methods that walk the tree cast each level without
 * checking, so any other element makes them throw.
 */
public class DataCollection extends Vector implements Filename {

    // Create Data Collection Object
    public DataCollection() {
        // Lines before the first [name] header go into this placeholder family, which is never
        // added to the collection.
        Family family = new Family();
        for (int ctr = 0; ctr < INIParser.getLines().size(); ctr++) {
            String line = INIParser.getLines().elementAt(ctr).toString();
            // Blank lines and lines starting with # are ignored.
            if (line.length() > 0 && !line.startsWith("#")) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A header such as [Core] gives the family name Core, cut from after the [ up
                    // to the last ].
                    family = new Family(line.substring(1, line
                            .lastIndexOf("]")));
                    addElement(family);
                } else
                    family.addModel(line);
            }
        }
    }

    // Create Data Collection Object
    public DataCollection(Vector data) {
        for (int ctr = 0; ctr < data.size(); ctr++) {
            // The given elements are stored in the same order, as the same objects.
            insertElementAt(data.get(ctr), ctr);
        }
    }

    // // Get Methods

    // // Get a device by ip address
    public Device getDeviceByIPAddress(String strIPAddress)
            throws ObjectNotFoundException, Exception {
        // Searches the flattened device list and returns the first device whose address equals the
        // argument exactly.
        Vector devices = getDevices();
        for (int ctr = 0; ctr < devices.size(); ctr++) {
            Device device = (Device) devices.elementAt(ctr);
            if (device.getIPAddress().equals(strIPAddress))
                return device;
        }
        throw new ObjectNotFoundException();
    }

    // Get a device by serial number
    public Device getDeviceBySerialNumber(String strSerialNumber)
            throws ObjectNotFoundException, Exception {
        Vector devices = getDevices();
        for (int ctr = 0; ctr < devices.size(); ctr++) {
            Device device = (Device) devices.elementAt(ctr);
            // Only the stored serial number is trimmed; the argument is compared as given, so
            // padding in it prevents a match.
            if (device.getSerialNumber().trim().equals(strSerialNumber))
                return device;
        }
        throw new ObjectNotFoundException();
    }

    // Get unique list of device names
    public Vector getDeviceList() {
        Vector list = new Vector();
        Vector devices = getDevices();
        for (int ctr = 0; ctr < devices.size(); ctr++) {
            Device device = (Device) devices.elementAt(ctr);
            // Names are compared by string form, so devices sharing a name appear once, in
            // first-seen order; the add and edit methods use this list to keep names unique.
            if (!list.contains(device.toString()))
                list.addElement(device.toString());
        }
        return list;
    }

    // Get list of device objects
    public Vector getDevices() {
        Vector devices = new Vector();
        for (int familyCtr = 0; familyCtr < size(); familyCtr++) {
            Family family = (Family) elementAt(familyCtr);
            for (int groupCtr = 0; groupCtr < family.size(); groupCtr++) {
                Group group = (Group) family.elementAt(groupCtr);
                for (int deviceCtr = 0; deviceCtr < group.size(); deviceCtr++) {
                    Device device = (Device) group.elementAt(deviceCtr);
                    // Vector.contains compares with equals, so a device present in two groups is
                    // listed once.
                    if (!devices.contains(device))
                        devices.addElement(device);
                }
            }
        }
        return devices;
    }

    // Get Family object by specified family name
    public Family get(String strFamily) throws ObjectNotFoundException,
            Exception {
        for (int ctr = 0; ctr < size(); ctr++) {
            Family family = (Family) elementAt(ctr);
            // Family names match exactly and case-sensitively; no match throws
            // ObjectNotFoundException, which the edit methods catch and turn into a false result.
            if (family.toString().equals(strFamily))
                return family;
        }
        throw new ObjectNotFoundException();
    }

    // // Collection Management Methods

    // Add device to group
    public boolean addDevice(String strFamily, String strGroup, Device device) {
        // The data folder is created first so the later save has somewhere to write.
        setPersistentStorage();
        Vector list = getDeviceList();
        try {
            Family family = get(strFamily);
            Group group = family.get(strGroup);
            // The device is rejected if any device in any family already has the same name, not
            // only within the target group.
            if (list.contains(device.toString()))
                return false;
            group.addElement(device);
            // save group
            strFamily = checkFamilyAsFilename(strFamily);
            // Group files are named family_group.grp, with slashes in the family written as !; for
            // family A/B and group Core the file is A!B_Core.grp.
            if (save(DATA_PATH + strFamily + "_" + strGroup + ".grp", group))
                return true;
            else {
                // The in-memory add is undone when the file could not be written, so memory
                // matches disk.
                group.removeElement(device);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when a same-named device of the same model is updated in place, 1 when the new
     * device is added and saved, and -1 when saving or any lookup fails.
     */
    public int addDiscoveredDev(String strFamily, String strGroup,
            Device dNewDevice) {
        setPersistentStorage();
        Vector list = getDeviceList();
        Device dExistingDevice = null;

        try {
            Family family = get(strFamily);
            Group group = family.get(strGroup);
            if (list.contains(dNewDevice.toString())) {
                // The existing device is looked up within the target family only.
                dExistingDevice = family.getDevice(dNewDevice.toString());
                if (dNewDevice.getModelName().equals(
                        dExistingDevice.getModelName())) {
                    // keep the existing device's group
                    dNewDevice.setGroup(dExistingDevice.getGroup());
                    // The new device takes over the existing one's group and replaces it through
                    // the manager; nothing is saved here.
                    DataCollectionManager.editSelectedDevice(dNewDevice,
                            dExistingDevice, dExistingDevice.getFamily(),
                            dExistingDevice.getGroup());
                    // set no update status
                    return 0;
                } else { // delete existing device; the new device is added below
                    // A same-named device with a different model is removed from whichever group
                    // holds it, and the new one is then added to the requested group.
                    deleteDevice(strFamily, family
                            .getGroup(dExistingDevice.toString()),
                            dExistingDevice);
                }
            }
            group.addElement(dNewDevice);
            // save group
            strFamily = checkFamilyAsFilename(strFamily);
            if (save(DATA_PATH + strFamily + "_" + strGroup + ".grp", group)) {
                return 1;
            } else {
                group.removeElement(dNewDevice);
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Replace old device with new device
    public boolean editDevice(String oldFamily, String oldGroup,
            String newFamily, String newGroup, Device oldDevice,
            Device newDevice) {
        setPersistentStorage();
        Vector list = getDeviceList();
        try {
            Family oFamily = get(oldFamily);
            Group oGroup = oFamily.get(oldGroup);
            Family nFamily = get(newFamily);
            Group nGroup = nFamily.get(newGroup);
            // The position is kept so a failed save can put the old device back where it was; if
            // the device is not in the old group the index is -1 and the removal throws, giving
            // false.
            int oldDeviceIndex = oGroup.indexOf(oldDevice);
            // The uniqueness check applies only when the name changes, so editing a device under
            // its own name is allowed.
            if (!oldDevice.toString().equals(newDevice.toString())) {
                if (list.contains(newDevice.toString()))
                    return false;
            }
            // replace context
            oGroup.removeElementAt(oldDeviceIndex);
            // When old and new family and group are the same, the device is removed and re-added,
            // which moves it to the end of the group.
            nGroup.addElement(newDevice);
            // save old group
            oldFamily = checkFamilyAsFilename(oldFamily);
            // The old group is saved first, then the new one; if either fails, both groups are
            // restored in memory only and false is returned.
            if (save(DATA_PATH + oldFamily + "_" + oldGroup + ".grp", oGroup)) {
                // save new group
                newFamily = checkFamilyAsFilename(newFamily);
                if (save(DATA_PATH + newFamily + "_" + newGroup + ".grp",
                        nGroup))
                    return true;
                else {
                    int newDeviceIndex = nGroup.indexOf(newDevice);
                    nGroup.removeElementAt(newDeviceIndex);
                    oGroup.insertElementAt(oldDevice, oldDeviceIndex);
                    return false;
                }
            } else {
                int newDeviceIndex = nGroup.indexOf(newDevice);
                nGroup.removeElementAt(newDeviceIndex);
                oGroup.insertElementAt(oldDevice, oldDeviceIndex);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Delete device from group
    public boolean deleteDevice(String strFamily, String strGroup,
            Device device) {
        setPersistentStorage();
        try {
            Family family = get(strFamily);
            Group group = family.get(strGroup);
            // The index is taken before removal so a failed save can reinsert the device at its
            // old position.
            int index = group.indexOf(device);
            // delete context
            group.removeElement(device);
            // save group
            strFamily = checkFamilyAsFilename(strFamily);
            if (save(DATA_PATH + strFamily + "_" + strGroup + ".grp", group))
                return true;
            else {
                group.insertElementAt(device, index);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Add group
    public boolean addGroup(String strFamily, String strGroup) {
        setPersistentStorage();
        try {
            Family family = get(strFamily);
            Group group = new Group(strGroup);
            // A group name already in the family is rejected; the new group is saved as an empty
            // group file.
            if (family.exist(strGroup))
                return false;
            family.addElement(group);
            // save group
            strFamily = checkFamilyAsFilename(strFamily);
            if (save(DATA_PATH + strFamily + "_" + strGroup + ".grp", group))
                return true;
            else {
                // On save failure the group is taken out of the family again by index.
                int index = family.indexOf(strGroup);
                family.removeElementAt(index);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Edit group
    public boolean editGroup(String strFamily, String strOldGroup,
            String strNewGroup) {
        setPersistentStorage();
        try {
            Family family = get(strFamily);
            Group group = family.get(strOldGroup);
            // The comparison ignores case, so a rename that changes only letter case skips the
            // clash check.
            if (strOldGroup.compareToIgnoreCase(strNewGroup) != 0) {
                if (family.exist(strNewGroup))
                    return false;
            }
            // change group
            group.setGroup(strNewGroup);
            // Every device also carries its group name, so each one is renamed along with the
            // group.
            for (int i = 0; i < group.size(); i++) {
                Device device = (Device) group.elementAt(i);
                device.setGroup(strNewGroup);
            }
            // delete old group file and save new group file
            strFamily = checkFamilyAsFilename(strFamily);
            // The old file must be deleted before the new one is saved; if the delete fails, the
            // save is not attempted and the undo branch runs.
            if (delete(DATA_PATH + strFamily + "_" + strOldGroup + ".grp")
                    && save(DATA_PATH + strFamily + "_" + strNewGroup + ".grp",
                            group))
                return true;
            else {
                // undo delete, save, and change
                group.setGroup(strOldGroup);
                // The undo removes any new file, rewrites the old file and restores every device's
                // group name.
                delete(DATA_PATH + strFamily + "_" + strNewGroup + ".grp");
                save(DATA_PATH + strFamily + "_" + strOldGroup + ".grp",
                        group);
                for (int i = 0; i < group.size(); i++) {
                    Device device = (Device) group.elementAt(i);
                    device.setGroup(strOldGroup);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Delete group context change
    public boolean deleteGroup(String strFamily, String strGroup) {
        setPersistentStorage();
        try {
            Family family = get(strFamily);
            Group group = family.get(strGroup);
            // The group is removed from memory first, then its file is deleted; if the file cannot
            // be deleted, the group is reinserted at the same index.
            int index = family.indexOf(strGroup);
            // delete context
            family.removeElementAt(index);
            // delete group
            strFamily = checkFamilyAsFilename(strFamily);
            if (delete(DATA_PATH + strFamily + "_" + strGroup + ".grp"))
                return true;
            else {
                family.insertElementAt(group, index);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Close Group Only and does not delete.
    public boolean closeGroup(String strFamily, String strGroup) {
        setPersistentStorage();
        try {
            Family family = get(strFamily);
            // fails if the group does not exist
            family.get(strGroup);
            // Unlike deleteGroup, only the in-memory entry is removed; the group file stays on
            // disk and can be loaded again.
            int index = family.indexOf(strGroup);
            // delete context
            family.removeElementAt(index);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // // File I/O Methods

    // Load group
    public static DataCollection loadGroup(File file)
            throws InvalidFileException {
        // Rebuilds a collection with one family and one group from a single group file.
        if (!file.exists())
            throw new InvalidFileException();
        // parse filename
        String strFilename = file.getName();
        // The family name is the text before the first underscore; a name without both an
        // underscore and a dot is rejected.
        int iUscore = strFilename.indexOf("_");
        int iDot = strFilename.indexOf(".");
        if (iUscore != -1 && iDot != -1) {
            Vector data = new Vector();
            String strFamily = strFilename.substring(0, iUscore);
            // Exclamation marks are turned back into slashes only when the first one is past the
            // start, the same rule the writer uses for slashes; A!B_Core.grp gives family A/B.
            if (strFamily.indexOf("!") > 0)
                strFamily = strFamily.replaceAll("!", "/");
            strFilename.substring(iUscore + 1, iDot);
            try {
                Family family = new Family(strFamily);
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    // The group, with its name and devices, comes from the serialized object
                    // rather than the filename; any read or cast error becomes
                    // InvalidFileException.
                    Group group = (Group) ois.readObject();
                    ois.close();
                    family.addElement(group);
                    data.addElement(family);
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                throw new InvalidFileException();
            }
            return new DataCollection(data);
        } else
            throw new InvalidFileException();
    }

    // Import Devices - device IP, login name, password and optional fields
    public static Vector importDevices(File file) throws InvalidFileException {
        if (!file.exists())
            throw new InvalidFileException();
        Vector data = new Vector();
        // Each CSV row needs 2 to 10 fields, in the order IP, login, password, system name,
        // description, read community, timeout, retries, group, config; one row outside that range
        // fails the whole import.
        final int maxFieldCount = 10;
        final int minFieldCount = 2;
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            CSVParser parser = new CSVParser(br);
            try {
                while (true) {
                    String[] line = parser.getAllFieldsInLine();
                    if (line == null)
                        break;
                    Device device = new Device();
                    if (line.length >= minFieldCount
                            && line.length <= maxFieldCount) {
                        // mandatory
                        device.setIPAddress(line[0].trim());
                        device.setLoginName(line[1].trim());
                        // optional
                        if (line.length >= 3)
                            device.setPassword(line[2].trim());
                        if (line.length >= 4)
                            device.setSystemName(line[3].trim());
                        if (line.length >= 5)
                            device.setSystemDescription(line[4].trim());
                        if (line.length >= 6)
                            device.setSnmpReadCommunity(line[5].trim());
                        try {
                            // An empty timeout field leaves the timeout untouched; a non-numeric
                            // one stores -1 and keeps the raw text as the layer 2 value, so 5s
                            // gives -1 and 5s.
                            if (line.length >= 7
                                    && line[6].trim().length() > 0) {
                                device.setSnmpTimeout(new Integer(line[6]
                                        .trim()));
                            }
                        } catch (NumberFormatException e) {
                            device.setSnmpTimeout(new Integer(-1)); // not set
                            device.setL2SnmpTimeout(line[6].trim()); // save value within device
                        }
                        try {
                            // Retries follow the same rule as the timeout.
                            if (line.length >= 8
                                    && line[7].trim().length() > 0) {
                                device.setSnmpRetries(new Integer(line[7]
                                        .trim()));
                            }
                        } catch (NumberFormatException e) {
                            device.setSnmpRetries(new Integer(-1)); // not set
                            device.setL2SnmpRetries(line[7].trim()); // save value within device
                        }
                        if (line.length >= 9)
                            device.setGroup(line[8].trim());
                        if (line.length >= 10)
                            device.setAssignedConfig(line[9].trim());
                        data.addElement(device);
                    } else {
                        // Thrown inside the try, then caught below and rethrown as a new
                        // InvalidFileException.
                        throw new InvalidFileException();
                    }
                }
            } catch (EOFException eofe) {
                // Reading ends on a null row or an EOFException; the parser is closed only in the
                // latter case, the reader always.
                parser.close();
            } finally {
                br.close();
            }
            return data;
        } catch (Exception e) {
            throw new InvalidFileException();
        }
    }

    // Export Serial Numbers - device serial numbers only
    public void exportSerialNumbers(File file, Vector data)
            throws InvalidFileException {
        try {
            String strSerialNumbers = "";
            // Each element's string form is followed by CR LF.
            for (int ctr = 0; ctr < data.size(); ctr++) {
                strSerialNumbers += data.elementAt(ctr) + "\r\n";
            }
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(
                    file));
            try {
                // writeBytes keeps only the low byte of each character.
                dos.writeBytes(strSerialNumbers);
            } finally {
                dos.close();
            }
        } catch (Exception e) {
            throw new InvalidFileException();
        }
    }

    // Serialize
    protected boolean save(String strFilename, Object object) {
        try {
            File file = new File(strFilename);
            // canWrite is also false when the file does not exist yet; the delete result is
            // ignored and the write is tried regardless.
            if (!file.canWrite()) {
                delete(strFilename);
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
            // Any exception is printed and reported as false, which the callers use to roll back.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Delete data
    protected boolean delete(String filename) {
        File file = new File(filename);
        // Returns false when the file is missing or cannot be removed.
        if (file.delete())
            return true;
        else
            return false;
    }

    protected void setPersistentStorage() {
        File file = new File(DATA_PATH);
        // mkdir creates a single folder level.
        if (!file.exists())
            file.mkdir();
    }

    private String checkFamilyAsFilename(String strFamily) {
        // All slashes are replaced with ! only when the first one is past the start, so A/B
        // becomes A!B.
        if (strFamily.indexOf("/") > 0)
            strFamily = strFamily.replaceAll("/", "!");
        return strFamily;
    }
}
