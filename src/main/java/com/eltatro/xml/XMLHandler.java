/*
 * Converts objects to and from XML strings and files with Castor. Every call uses one Mapping,
 * loaded lazily from profile-mapping.xml in the working directory. The public methods only wrap a
 * String or file in a Reader or Writer and delegate to the private marshal and unmarshal, so all
 * paths share the same mapping. Failures are printed and swallowed: reads then return null and
 * writes leave partial or no output, so callers must be ready for null.
 */
package com.eltatro.xml;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
* Class for managing the transformations of
* between XML and objects. The XMLHandler class
* makes use of the Castor XML library.
*/
public class XMLHandler {

    /**
    * Mapping loaded from the mapping file.
    */
    private static Mapping mapping = null;

    /**
    * Private constructor to
    * avoid instanciating this class.
    */
    private XMLHandler() { /* only static methods which are left public */};

    /**
    * Converts an object to a XML string.
    * @param object object to convert
    * @return XML Representation of the given object
    */
    public static String getXMLFromObject(Object object) {
        Writer output = new StringWriter();
        // A marshalling error is only printed inside marshal, so the returned string can then be
        // empty or incomplete.
        marshal(object, output);
        return output.toString();
    }

    /**
    * Retrieves an object from a XML string.
    * @param xmlString object in XML format
    * @return object reading from xmlString
    */
    public static Object getObjectFromXML(String xmlString) {
        return unmarshal(new StringReader(xmlString));
    }

    /**
    * Retrieves an object from a XML file.
    * @param fileName file to read from
    * @return object Contained in the file
    */
    public static Object getObjectFromXMLFile(String fileName) {
        Object result = null;
        try {
            // A missing file is reported here, while parse errors are caught inside unmarshal;
            // both cases return null.
            result = unmarshal(new FileReader(fileName));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
    * Stores an object in a XML file.
    * @param object Object to store
    * @param fileName file where to store the object
    */
    public static void storeObjectInXMLFile(Object object, String fileName) {
        try {
            // Catching Exception also covers the IOException thrown when the FileWriter cannot
            // open or create the file; the writer is closed, and so flushed, at the end.
            Writer writer = new FileWriter(fileName);
            marshal(object, writer);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
    * Obtains an object from a XML Reader.
    * @param reader reader to read from
    * @return object retrieved from reader
    */
    private static Object unmarshal(Reader reader) {
        Object result = null;
        try {
            // A new Unmarshaller is built per call on the shared mapping. The mapping decides
            // which class the root element becomes, which is why callers cast the returned Object.
            Unmarshaller unmarshaller = new Unmarshaller(getMapping());
            result = unmarshaller.unmarshal(reader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
    * Writes an object into a XML Writer.
    * @param object object to write
    * @param writer writer used to write the object to XML
    */
    private static void marshal(Object object, Writer writer) {
        try {
            Marshaller marshaller = new Marshaller(writer);
            // The mapping is set before marshal so the written element names match what unmarshal
            // expects when reading them back.
            marshaller.setMapping(getMapping());
            marshaller.marshal(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
    * Loads and returns the profile mapping file.
    * @return mapping
    */
    private static Mapping getMapping() {
        // A failed load is not kept: the conversion that asked fails, and the next call tries
        // the file again.
        if (mapping != null) {
            return mapping;
        }

        mapping = new Mapping();
        try {
            mapping.loadMapping(Constants.XML_MAPPING_FILENAME);
        } catch (IOException | MappingException ex) {
            mapping = null;
            throw new IllegalStateException(ex);
        }
        return mapping;
    }
}
