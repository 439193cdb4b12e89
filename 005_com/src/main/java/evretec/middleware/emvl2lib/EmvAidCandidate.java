/*
 * Holds one candidate application in public fields that the constructor fills as given, with no
 * checks and arrays kept by reference.
 */
package evretec.middleware.emvl2lib;

public class EmvAidCandidate {
	public byte[] mAid = null;
	public byte[] mLabel = null;
	public byte[] mPreferredName = null;
	public byte mPriority = 0;
	public byte mEnable = 0;

	public EmvAidCandidate(byte[] aid,byte[] label,byte[] preferredName,byte priority,byte enable){
		mAid = aid;
		mLabel = label;
		mPreferredName = preferredName;
		mPriority = priority;
		mEnable = enable;
	}
}
