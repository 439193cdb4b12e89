/*
 * Plain holder for one candidate application: the constructor stores the AID, label, preferred
 * name, priority and enable byte as given, and all five fields are public and mutable, with no
 * getters.
 */
package com.welbera.middleware.emvl2lib;

/**
 * <p>Title: Emv参数：AId候选 </p>
 */
public class EmvAidCandidate {
    public byte []mAid;            /**<  AID候选信息 */
    public byte []mLabel;        /**<  应用标签 */
    public byte []mPreferredName;    /**<  首选名称 */
    public byte mPriority;         /**<  应用优先级 */
    public byte mEnable;           /**<  应用是否启用 */

    public EmvAidCandidate(byte[] aid, byte[] label, byte[] preferredName, byte priority, byte enable) {
        mAid = aid;
        mLabel = label;
        mPreferredName = preferredName;
        mPriority = priority;
        mEnable = enable;
    }

}
