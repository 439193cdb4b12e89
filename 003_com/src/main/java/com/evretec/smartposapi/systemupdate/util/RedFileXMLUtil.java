package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;
import com.evretec.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedFileXMLUtil {

	
			private static final String TAG = "RedFileXMLUtil"; 
		
		    public List<XmlFiles> getFiles(String filePath,Context context) {
		    	File file=new File(filePath);
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    DocumentBuilder db = null;
		        Document doc = null;
		        List<XmlFiles> fileTypeList=new ArrayList<XmlFiles>();
		       
		        
		        try {
		        	db = dbf.newDocumentBuilder();
		            doc = db.parse(file);
		            doc.getDocumentElement().normalize();
		            
		            NodeList nodefiles = doc.getElementsByTagName("file");
		            for (int i = 0; i < nodefiles.getLength(); i++) {
		            	XmlFiles files=new XmlFiles();
		            	
						// The i-th type, path and dest_path are looked up across the whole
						// document, not inside the i-th file element, so they pair up by order. A
						// missing element or empty text throws, and the exception ends the loop,
						// returning the entries built so far.
						String type = doc.getElementsByTagName("type").item(i).getFirstChild().getNodeValue();
						Log.i(TAG, "type:" + type);
						String path = doc.getElementsByTagName("path").item(i).getFirstChild().getNodeValue();
						Log.i(TAG, "path:" + path);
						String destpath = doc.getElementsByTagName("dest_path").item(i).getFirstChild().getNodeValue();
						Log.i(TAG, "dest_path:" + destpath);
				  
						files.setType(type);
						files.setPath(path);
						files.setDestPath(destpath);
						fileTypeList.add(files);

		            }
		           
		        } catch (Exception e) {
		        	e.printStackTrace();
			    }
		        return fileTypeList;
		    }
	
	
	
		    /**
		     * Static cache shared by every caller; once set, it is returned whatever path is
		     * passed in.
		     */
		    public static String version = null;
		    
		    public static String getOemVersionStr(String oemXmlPath) {
		    	try {
		    		// Parsing happens only while the cache is null, so a failed read, or a missing
		    		// file that returns null at once, is retried on the next call.
		    		if(version == null) {
		    			File oemXmlFile = new File(oemXmlPath);
		                if(!oemXmlFile.exists()) return null;

		                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                DocumentBuilder db = null;
		                Document doc = null;

						db = dbf.newDocumentBuilder();
		                doc = db.parse(oemXmlFile);
		                
		                Element root = doc.getDocumentElement();
		    			NodeList childs = root.getChildNodes();
		    			if(childs != null){
		    				if (childs.getLength() > 1){
								// Index 1 is the root's second child node. In a file indented with
								// whitespace, item(0) is usually the text node before the first
								// element, so this reads that element's version attribute. If node
								// 1 is not an element, version stays null.
								Node node = childs.item(1);
								if(node.getNodeType() == Node.ELEMENT_NODE){
									version = node.getAttributes().getNamedItem("version").getNodeValue();
								}
		    				}
		    			}
		    		}
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    	Log.d("", "oem ver:"+version);
		    	return version;
		    }
		    
		
}
