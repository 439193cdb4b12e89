/*
 * Keeps named integer counters in a properties file at a fixed path, reading the whole file again
 * on every access.
 */
package com.evretec.smartposapi.device;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HwCountStore {
    /**
     * A missing or unreadable file yields an empty set of properties instead of an error, so every
     * name then counts as 0.
     */
    private static Properties load(){
        Properties properties;
        properties=new Properties();

        try {
            InputStream i=new FileInputStream("/data/Socsiconfig/HWcount");
            properties.load(i);
            i.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        return properties;
    }

    public static int getCount(String name){
        String result=load().getProperty(name);

        if(result==null)
            result="0";

        // A stored value that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(result);
    }

    /**
     * Loads all entries first, because opening the stream with append set to false empties the
     * file before store writes every entry back with the new value.
     */
    private static void save(String name,String value){
        Properties properties=load();

        FileOutputStream out=null;
        try {
            out=new FileOutputStream("/data/Socsiconfig/HWcount",false);
            properties.setProperty(name, value);
            properties.store(out,"The New properties file");
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(out!=null)
                    out.close();
                out=null;
            } catch (IOException e) {
                e.printStackTrace();
                out=null;
            }
        }
    }
}
