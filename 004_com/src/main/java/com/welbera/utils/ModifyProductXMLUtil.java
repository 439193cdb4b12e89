/*
 * Reads and rewrites the "model" attribute on the root element of /oem/product.xml. modify parses
 * the file, sets that attribute and writes the whole document back with indentation, logging and
 * rethrowing any failure. isPcbaTest and isRTSTest share the static model field as a cache:
 * whichever runs first loads the attribute once, and later calls only compare the cached value.
 * modify does not touch that cache, so a mode written after the first check is not seen by these
 * checks in the same process.
 */
package com.welbera.utils;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModifyProductXMLUtil{

	public static final String RTS_TEST = "RTS_test";
	public static final String PCBA_TEST = "PCBA_test";
	public static final String RELEASE = "Release";
    private static final String XML_PATH = "/oem/product.xml";
    public static String model  = null;
    public static void modify(String currentMode) throws Exception{
    	File xmlFile = new File(XML_PATH);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder dBuilder;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFile);
			doc.getDocumentElement().normalize();
			Element materialTypesTag = doc.getDocumentElement();
			// Overwrites any existing model value; the change reaches disk only once transform
			// below succeeds.
			materialTypesTag.setAttribute("model",currentMode);
			doc.getDocumentElement().normalize();  
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();  
	        Transformer transformer = transformerFactory.newTransformer();  
	        DOMSource domSource = new DOMSource(doc);  
	        StreamResult streamResult = new StreamResult(new File(XML_PATH));  
	        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
	        transformer.transform(domSource, streamResult);  
	        Log.i("", "XML file updated successfully");  
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after logging so callers still see parse or write failures.
			throw e;
		}
    }
    
    public static boolean isPcbaTest(){
    	try {
			if(model==null){
				File xmlFile = new File(XML_PATH);
				// A missing file returns false without caching anything, so a later call tries the
				// read again.
				if(!xmlFile.exists()){
					return false;
				}
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(xmlFile);
				doc.getDocumentElement().normalize();
				Element materialTypesTag = doc.getDocumentElement();
				// getAttribute yields an empty string, not null, when the attribute is absent, so
				// the cache is still filled and never reloaded.
				model = materialTypesTag.getAttribute("model");
			}
			if(PCBA_TEST.equals(model)){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    public static boolean isRTSTest(){
    	try {
			if(model==null){
				File xmlFile = new File(XML_PATH);
				if(!xmlFile.exists()){
					return false;
				}
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(xmlFile);
				doc.getDocumentElement().normalize();
				Element materialTypesTag = doc.getDocumentElement();
				model = materialTypesTag.getAttribute("model");
			}
			if(RTS_TEST.equals(model)){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
}
