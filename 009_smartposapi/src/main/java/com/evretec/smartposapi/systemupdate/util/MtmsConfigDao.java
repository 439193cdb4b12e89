/*
 * Declares access to a config store keyed by tag name: read all tags or one, and insert, update or
 * delete one or many, with every write reporting success as a boolean.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.Map;

public interface MtmsConfigDao {

    public Map<String, String> get();

    public String get(String tagname);

    public boolean save(String tagname, String tagval);

    public boolean save(Map<String, String> map);

    public boolean update(String tagname, String tagval);

    public boolean update(Map<String, String> map);

    public boolean delete(String tagname);

    public boolean delete(String[] tagname);

    public boolean delete();

}
