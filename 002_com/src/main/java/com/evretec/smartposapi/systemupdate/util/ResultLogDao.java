/*
 * Declares storage operations for ResultLog records: reads ordered by id, a lookup by program,
 * type and version, and save, update and delete methods that report success as a boolean.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

public interface ResultLogDao{

	//返回id最小的消息
	public abstract ResultLog getFirst();
	//返回所有消息
	public abstract List<ResultLog> getAll();
	//返回指定应用、类型和版本的消息
	public ResultLog getFirstLogByProAndType(String ProgramID, String type, String version);

	//保存消息
	public abstract boolean save(ResultLog message);
	//更新消息
	public abstract boolean update(ResultLog message);
	//删除消息
	public abstract boolean delete(ResultLog message);
	//删除所有消息
	public abstract boolean delete();

}
