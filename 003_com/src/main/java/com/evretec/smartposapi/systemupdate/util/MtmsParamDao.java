/*
 * Declares read, insert, update and delete operations on MtmsParam rows. The string-pair and map
 * forms use tagname as the key and tagval as the value, and writes report success as a boolean.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;
import java.util.Map;

public interface MtmsParamDao {

	List<MtmsParam> getEntities();

	Map<String, String> get();

	String get(String tagname);

	boolean save(MtmsParam entity);

	boolean save(List<MtmsParam> entities);

	boolean save(Map<String, String> map);

	boolean save(String tagname, String tagval);

	boolean update(MtmsParam entity);

	boolean update(Map<String, String> map);

	boolean update(String tagname, String tagval);

	boolean delete(MtmsParam entity);

	boolean delete(String[] keys);

	boolean delete();

}
