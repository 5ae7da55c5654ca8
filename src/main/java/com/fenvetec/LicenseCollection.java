/*
 * Holds License objects read from an XML file whose path is kept in strSourceFile, and finds one
 * by serial number. Each import method parses that file with a SAX reader into a fresh collection
 * built by XMLHandler. It then clears this collection and copies the licenses back, rejecting the
 * file if any license lacks a field that import needs. The handler makes one License per device
 * element and fills it from the text of known child tags. On serialization this class writes only
 * the path, declared in serialPersistentFields, while Vector's own part of the stream carries the
 * elements.
 */
package com.fenvetec;

import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *  Collection of License information. Serializable.
 *
 */
public class LicenseCollection extends Vector implements Serializable {
    /**
     * Path of the XML file that both import methods read; toString returns it as is, so it may be
     * null.
     */
    private String strSourceFile;

    public String getSourceFile() {
        return strSourceFile;
    }

    public void setSourceFile(String strSourceFile) {
        this.strSourceFile = strSourceFile;
    }

    /*
     *  Method called for serialization.
     *
     *  @param  stdOutput   Stream to write the license information.
     *  @throws IOException
     */
    private void writeObject(ObjectOutputStream stdOutput) throws IOException {
        // Only the field named in serialPersistentFields is written here; the license elements are
        // written by Vector's part of the stream.
        ObjectOutputStream.PutField fields = stdOutput.putFields();

        fields.put("strSourceFile", strSourceFile);

        stdOutput.writeFields();
    }

    /*
     *  Method called to read serialized file.
     *
     *  @param  stdInput    Stream to read the serialized file for license information.
     *  @throws IOException
     */
    private void readObject(ObjectInputStream stdInput) throws IOException {
        ObjectInputStream.GetField fields = null;

        try {
            // Any read failure, including an unknown class, becomes a plain IOException with no
            // message or cause.
            fields = stdInput.readFields();
        } catch (Exception e) {
            throw new IOException();
        }

        // String.valueOf turns a missing or null entry into the text "null", so after reading this
        // field is never null.
        strSourceFile = String.valueOf(fields.get("strSourceFile", null));
    }

    public String toString() {
        return strSourceFile;
    }

    /*
     *  Get License with the specified serial number.
     *
     *  @param  strSerialNumber Serial Number of the device to retrieve.
     */
    public License get(String strSerialNumber) throws ObjectNotFoundException, Exception {
        // Linear scan that returns the first license whose serial number equals the argument; a
        // null argument never matches, and no match ends in ObjectNotFoundException.
        for (int ctr = 0; ctr < size(); ctr++) {
            License license = (License) elementAt(ctr);

            if (license.getSerialNumber().equals(strSerialNumber)) {
                return license;
            }
        }

        throw new ObjectNotFoundException();
    }

    /*
     *  Import S/W Releases licenses from XML file.
     *
     *  @throws InvalidFileException
     */
    public void importReleaseLicenses() throws Exception {
        // The SAX reader class is named explicitly, so that parser must be on the class path; the
        // handler serves as both content handler and entity resolver.
        XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
        XMLHandler handler = new XMLHandler(this);

        xr.setContentHandler(handler);
        xr.setEntityResolver(handler);
        // The reader is closed in the finally block even when parsing throws.
        FileReader reader = new FileReader(strSourceFile);
        try {
            xr.parse(new InputSource(reader));
        } finally {
            reader.close();
        }

        LicenseCollection licenses = handler.getLicenses();

        // Clearing only after a successful parse keeps the current licenses on a parse error; a
        // failed check below leaves in place the licenses already added before it.
        clear();

        System.out.println("LicenseCollection.importReleaseLicense() : licenses.size [" + licenses.size() + "]");

        for (int ctr = 0; ctr < licenses.size(); ctr++) {
            License license = (License) licenses.elementAt(ctr);

            System.out.println("LicenseCollection.importReleaseLicense() : license [" + license.getType() + "]");

            // A release license needs serial number, password, version and file name; one device
            // missing any of them rejects the whole file.
            if ((license.getSerialNumber() == null) || (license.getPassword() == null) || (license.getNumber() == null) || (license.getFilename() == null)) {
                throw new InvalidFileException();
            }

            // Any type other than exactly "ANY" becomes "SPECIFIC": a missing type gives
            // "SPECIFIC", and so does "any" in lower case, because equals is case-sensitive.
            if ((license.getType() == null) || !license.getType().equals("ANY")) {
                license.setType("SPECIFIC");
            }

            addElement(license);
        }
    }

    /*
     *  Import Feature licenses from XML file.
     *
     *  @throws InvalidFileException
     */
    public void importFeatureLicenses() throws Exception {
        XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
        XMLHandler handler = new XMLHandler(this);

        xr.setContentHandler(handler);
        xr.setEntityResolver(handler);
        FileReader reader = new FileReader(strSourceFile);
        try {
            xr.parse(new InputSource(reader));
        } finally {
            reader.close();
        }

        LicenseCollection licenses = handler.getLicenses();

        clear();

        for (int ctr = 0; ctr < licenses.size(); ctr++) {
            License license = (License) licenses.elementAt(ctr);

            // Feature import checks only serial number, feature name and feature password, and
            // leaves the type as parsed.
            if ((license.getSerialNumber() == null) || (license.getFeatureName() == null) || (license.getFeaturePassword() == null)) {
                throw new InvalidFileException();
            }

            addElement(license);
        }
    }

    public static class XMLHandler extends DefaultHandler {
        /**
         * Text seen since the most recent start tag; endElement reads it for the value tags.
         */
        private CharArrayWriter contents;
        private LicenseCollection licenses;
        /**
         * The License of the device element being read, which the value tags in endElement write
         * into.
         */
        private License license;
        private final LicenseCollection owner;

        /*
         *  Constructor
         */
        public XMLHandler(LicenseCollection owner) {
            this.owner = owner;
            this.contents = new CharArrayWriter();
            this.licenses = new LicenseCollection();
        }

        /*
         *  Resolve external entities to empty input so no external resources are read.
         */
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
            return new InputSource(new StringReader(""));
        }

        /*
         *  Method called for every XML beginning tag element.
         */
        public void startElement(String uri, String local, String qualified, Attributes attrs) throws SAXException {
            // Every start tag empties the buffer, so an end tag sees only text after the latest
            // start tag, which for a value tag is its own text.
            contents.reset();

            if (local.equals("device")) {
                license = new License();

                // The serial number comes from the device tag's attribute and is null when the
                // attribute is absent, which both imports then reject.
                license.setSerialNumber(attrs.getValue("serialNumber"));

                // The License is added when its tag opens, so the values endElement sets later
                // appear in the collection.
                licenses.addElement(license);
            }
        }

        /*
         *  Method called for every XML ending tag element.
         */
        public void endElement(String uri, String local, String qualified) throws SAXException {
            // Value tags must follow a device start tag, since they write into the License it
            // created; text is trimmed, so " 2.1 " becomes "2.1".
            if (local.equals("swFileName")) {
                license.setFilename(contents.toString().trim());
            }

            if (local.equals("swVersion")) {
                license.setNumber(contents.toString().trim());
            }

            if (local.equals("swLicencePassword")) {
                license.setPassword(contents.toString().trim());
            }

            if (local.equals("swLicenseType")) {
                license.setType(contents.toString().trim());
            }

            if (local.equals("featureName")) {
                license.setFeatureName(contents.toString().trim());
            }

            if (local.equals("featurePassword")) {
                license.setFeaturePassword(contents.toString().trim());
            }
        }

        /*
         *  Method called for every XML data tag element.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text node over several calls, so each piece is appended to the
            // buffer.
            contents.write(ch, start, length);
        }

        /*
         *  Method to get licenses.
         */
        public LicenseCollection getLicenses() {
            return licenses;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be called
     * from a static field initializer.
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
    /**
     * Declares strSourceFile, of type String, as the only field this class serializes; writeObject
     * and readObject must use the same name. stringClass caches the class after first use.
     */
    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("strSourceFile", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)};
}
