/*
 * Holds one application candidate's AID, label, preferred name, priority and enable byte as public
 * fields that callers read and write directly.
 */
package evretec.middleware.emvl2lib;

public class EmvAidCandidate {
    public byte[] mAid;          //AID
    public byte[] mLabel;                          //应用别名（Common Character Set）
    public byte[] mPreferredName;              //应用别名（专用）
    public int mPriority;                            //应用优先级指示器
    public byte mEnable;                              //应用是否可用

    /**
     * The arrays are kept by reference, not copied.
     */
    public EmvAidCandidate(byte[] aid, byte[] label, byte[] preferredName, int priority, byte enable) {
        this.mAid = aid;
        this.mLabel = label;
        this.mPreferredName = preferredName;
        this.mPriority = priority;
        this.mEnable = enable;
    }

}
