/*
 * Reads an update package descriptor with an XmlPullParser and fills an UpdateSoftware with the
 * text of its name, version and file elements. getInstance creates a shared instance lazily. Parse
 * and I/O errors propagate to the caller, while the stream and the parser input are released in
 * finally.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdatePackageXMLParse {

    // 节点名
    public static final String NODE_NAME_NAME = "name";
    public static final String NODE_NAME_VERSION = "version";
    public static final String NODE_NAME_FILE = "file";
    public static final String NODE_NAME_DESC = "description";
    // 单例
    public static UpdatePackageXMLParse self;

    public static UpdatePackageXMLParse getInstance() {
        // Created on the first call and reused afterwards; the field is public, so other code can
        // also replace it.
        if (self == null) {
            self = new UpdatePackageXMLParse();
        }
        return self;
    }

    public UpdateSoftware parseXml(File file) throws IOException,
            XmlPullParserException {
        InputStream in = null;
        XmlPullParser parser = null;
        UpdateSoftware softList = new UpdateSoftware();
        try {
            in = new FileInputStream(file);
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "utf-8");
            int event = parser.getEventType();
            // Holds the name of the most recent start tag. It is not reset on end tags, so
            // non-blank text after a closing tag is credited to the last opened element.
            String tagName = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        // Text is trimmed, so whitespace between tags is ignored. When an element
                        // appears more than once, the last value wins; for example, two <version>
                        // elements 1.0 and 1.1 leave version "1.1".
                        String text = parser.getText().trim();
                        if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(text)) {
                            if (tagName.equals(NODE_NAME_NAME)) {
                                softList.setName(text);
                            }
                            if (tagName.equals(NODE_NAME_VERSION)) {
                                softList.setVersion(text);
                            }
                            if (tagName.equals(NODE_NAME_FILE)) {
                                softList.setFile(text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
        } finally {
            try {
                if (parser != null) {
                    // Clears the parser's input before closing the stream. Errors during this
                    // cleanup are printed, so they never replace an exception already propagating.
                    parser.setInput(null);
                }
                if (in != null) {
                    in.close();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return softList;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing UpdatePackageXMLParse; fields
     * that parseXml does not fill stay null.
     */
    public class UpdateSoftware {

        String name;
        String version;
        String file;
        String desc;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }


    }

}
