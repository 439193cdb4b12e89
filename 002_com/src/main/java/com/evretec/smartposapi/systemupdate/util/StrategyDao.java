/*
 * Declares persistence operations for Strategy download records: lookups by programid, type and
 * version, per-type task queries, a save that returns a long, and update and delete overloads that
 * take either one Strategy or a list.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

public interface StrategyDao {
	//根据指定的programid/type/version获取一条有效Strategy
	public abstract Strategy getStrategy(String programid,String type,String version);

	//根据指定的programid获取Strategy列表
	public abstract List<Strategy> getStrategyByprogramid(String programid);

	/**
	 * Returns a boxed Boolean, so a caller that unboxes it must allow for an implementation
	 * returning null.
	 */
	public abstract Boolean isStrategyExists(String programid,String type,String version);
	//返回requestcode最小的消息
	public abstract Strategy getFirst(String type);

	//返回最新升级时间的app任务
	public abstract List<Strategy> getAppTask(String type);

	//返回最新升级时间的参数或媒体升级任务
	public abstract List<Strategy> getParamTask(String type,String md5);

	//返回所有消息
	public abstract List<Strategy> get();

	//保存消息
	public abstract long save(Strategy strategy);

	//更新消息
	public abstract boolean update(List<Strategy> strategyList);

	public abstract boolean update(Strategy strategy);

	//删除所有消息
	public abstract boolean delete();
	//删除消息
	public abstract boolean delete(List<Strategy> strategyList);

	public abstract boolean delete(Strategy strategy);
}
