package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

/**
 * AppInfoDao类
 */

public interface AppInfoDao {
    /**
     * 根据ProgramId和Type查询应用信息
     *
     * @param programid 应用编号
     * @return AppInfo
     */
    public AppInfo getByProgramId(String programid, String type);

    /**
     * 根据ProgramId、版本号查询应用信息(判断是否已存在)
     *
     * @param programid 应用编号
     * @return true 存在 false 不存在
     */
    public boolean isExistApp(String programid, String apkVerion);

    /**
     * 根据包名和Type查询应用信息
     *
     * @param pkgname 包名
     * @return AppInfo
     */
    public AppInfo getByPkgName(String pkgname, String type);

    /**
     * 根据ProgramId查询应用信息
     *
     * @param programid 应用ID
     * @return AppInfo
     */
    public AppInfo getByProgramId(String programid);

    /**
     * 根据包名查询应用信息
     *
     * @param pkgname 包名
     * @return List<AppInfo>
     */
    public List<AppInfo> getByPkgName(String pkgname);

    /**
     * 根据Type查询应用信息
     *
     * @param type 应用类型
     * @return List<AppInfo>
     */
    public List<AppInfo> getByType(String type);

    /**
     * 查询所有应用信息
     *
     * @return List<AppInfo>
     */
    public List<AppInfo> get();

    /**
     * 保存application信息
     *
     * @param info AppInfo
     * @return true 保存成功 false 保存失败
     */
    public boolean save(AppInfo info);

    /**
     * 批量保存application信息
     *
     * @param list List<AppInfo>
     * @return true 保存成功 false 保存失败
     */
    public boolean save(List<AppInfo> list);

    /**
     * 更新application信息
     *
     * @param info AppInfo
     * @return true 更新成功 false 更新失败
     */
    public boolean update(AppInfo info);

    /**
     * 批量更新application信息
     *
     * @param list List<AppInfo>
     * @return true 更新成功 false 更新失败
     */
    public boolean update(List<AppInfo> list);

    /**
     * 根据Programid、Type更新应用包名、版本信息
     *
     * @param programid 应用Id
     * @param type      应用类型
     * @param appinfo   应用信息
     * @return 是否更新成功
     */
    public boolean update(String programid, String type, AppInfo appinfo);

    /**
     * 根据Programid、Type更新应用参数版本信息
     *
     * @param programid    应用Id
     * @param type         应用类型
     * @param paramversion 参数版本
     * @return 是否更新成功
     */
    public boolean updateParam(String programid, String type, String paramversion);

    /**
     * 根据Programid、Type更新应用版本信息
     *
     * @param programid 应用Id
     * @param type      应用类型
     * @param version   应用版本
     * @return 是否更新成功
     */
    public boolean updateVersion(String programid, String type, String version);

    /**
     * 删除application信息，使用programid作为筛选条件
     *
     * @param programid 应用编号
     * @return true 删除成功 false 删除失败
     */
    public boolean deleteByProgramId(String programid);

    /**
     * 删除application信息，使用type作为where子句
     *
     * @param type 应用类型
     * @return true 删除成功 false 删除失败
     */
    public boolean deleteByType(String type);

    /**
     * 根据Programid、Type删除应用信息
     *
     * @param programid 应用Id
     * @param type      应用类型
     * @return 是否删除成功
     */
    public boolean delete(String programid, String type);

    /**
     * 删除application信息
     *
     * @param info AppInfo
     * @return true 删除成功 false 删除失败
     */
    public boolean delete(AppInfo info);

    /**
     * 批量删除application信息
     *
     * @param list List<AppInfo>
     * @return true 删除成功 false 删除失败
     */
    public boolean delete(List<AppInfo> list);

    /**
     * 删除application信息
     *
     * @return true 删除成功 false 删除失败
     */
    public boolean delete();


}
