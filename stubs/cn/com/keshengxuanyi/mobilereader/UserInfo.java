/*
 * Stand-in for: the ID-card holder record of the vendor ID-card reader library
 * (cn.com.keshengxuanyi.mobilereader), which Maven Central lacks. The project only passes it on,
 * so it has no members here.
 */
package cn.com.keshengxuanyi.mobilereader;

public class UserInfo {
}
