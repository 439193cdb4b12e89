/*
 * Parses two XML inputs with the JDK DOM parser: a file list, turned into XmlFiles objects
 * carrying type, path and destination path, and an oem file, whose version attribute is read once
 * and cached in a static field. Both parsers first pass their factory through
 * disableExternalEntities, which switches off external entities where the parser allows it. Parse
 * errors are printed and swallowed, so callers get an empty or partial list, or a null version,
 * instead of an exception.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.util.Log;

import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此工具类解析xml中的文件列表及oem版本号。
 */
public class RedFileXMLUtil {
	private static final String TAG = "RedFileXMLUtil";

	/**
	 * Pairs the i-th file element with the i-th type, path and dest_path elements found anywhere
	 * in the document, so those tags must match the file elements in order and count; with three
	 * file elements but two path elements, item(2) is null, the exception ends the loop and the
	 * list keeps the first two entries.
	 */
	public List<XmlFiles> getFiles(String filePah, Context context) {

		File file = new File(filePah);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = null;
		List<XmlFiles> filesList = new ArrayList<XmlFiles>();
		try {
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);
			// 得到xml的根节点
			Element root = document.getDocumentElement();
			// Merges adjacent text nodes so that getFirstChild below returns each element's whole
			// text as one node.
			root.normalize();
			// 根据节点名字来获取节点
			NodeList files = document.getElementsByTagName("file");
			XmlFiles box;
			for (int i = 0; i < files.getLength(); i++) {
				box = new XmlFiles();
				String type = document.getElementsByTagName("type").item(i)
						.getFirstChild().getNodeValue();
				Log.i(TAG, "type:" + type);
				String path = document.getElementsByTagName("path").item(i)
						.getFirstChild().getNodeValue();
				Log.i(TAG, "path:" + path);
				String dest_path = document.getElementsByTagName("dest_path")
						.item(i).getFirstChild().getNodeValue();
				Log.i(TAG, "dest_path:" + dest_path);
				box.setType(type);
				box.setPath(path);
				box.setDestPath(dest_path);
				filesList.add(box);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesList;
	}

	/**
	 * Shared by every caller; once set, it is returned without parsing, even when a different
	 * XmlPath is passed.
	 */
	public static String version = null;

	/**
	 * 功能：获取oem.xml中的版本号。版本在第一次访问时先通过解析Xml来获取，若找到则会把version设置为找到的值，
	 * 若找不到则仍为null。 注意：如果已获取到版本号，不会再去解析Xml匹配。
	 * 
	 * @param XmlPath
	 *            oem.xml在本机的位置
	 * @return java.lang.String
	 */
	public static String getOemVersionStr(String XmlPath) {
		try {
			if (version == null) {
				File oemXMLPath = new File(XmlPath);
				// A missing file returns null without setting the cache, so a later call tries the
				// parse again.
				if (!oemXMLPath.exists()) {
					return null;
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				disableExternalEntities(factory);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(oemXMLPath);
				Element root = document.getDocumentElement();
				NodeList children = root.getChildNodes();
				if (children != null && children.getLength() > 1) {
					// Only the root's second child node is checked, and only if it is an element;
					// in an indented file child 0 is the whitespace text before the first element,
					// which makes child 1 that element.
					Node v = children.item(1);
					if (v.getNodeType() == Node.ELEMENT_NODE) {
						NamedNodeMap map = v.getAttributes();
						// Without a version attribute, getNamedItem gives null, the exception is
						// caught and version stays null.
						version = map.getNamedItem("version").getNodeValue();// 获取版本号
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("", version + "");
		return version;
	}

	// 禁止解析外部实体
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持该特性时保持默认
		}
	}
}
