/*
 * Holds the per-application EMV parameters for one card application as raw byte arrays and single
 * bytes, most labelled with their EMV tag. The constructor fixes the identifying values. Grouped
 * setters fill in action codes, limits, random-selection values and terminal abilities, and plain
 * getters read each field back. EmvApi.addAid takes an instance, and readFirstAid, readNextAid and
 * getAid return one, so the same shape carries data in both directions. Nothing is validated or
 * copied; each array is kept by reference.
 */
package evretec.middleware.emvl2lib;

public class EmvAid {
    private byte[] aid;              //9F06
    /**
     * Unlike its neighbours, this field has no tag label, and it is set only through the
     * constructor because no setter exists for it.
     */
    private byte appSelIndicator;
    private byte[] appVer;           //9F09
    private byte[] tacDefault;       //DF11
    private byte[] tacOnline;        //DF12
    private byte[] tacDenial;        //DF13
    private byte[] floorLimit;       //9F1B
    private byte[] thresholdValue;   //DF15
    /**
     * maxTargetPercent and targetPerent are Java bytes and therefore signed: a stored 0x80 reads
     * back from its getter as -128, and any value above 127 comes back negative.
     */
    private byte maxTargetPercent;   //DF16
    private byte targetPerent;       //DF17
    private byte[] defaultDDOL;      //DF14
    private byte[] ecLimit;          //9F7B
    private byte[] clLimit;         //DF19
    private byte[] clOfflineLimit;   //DF20
    private byte[] cvmLimit;         //DF21
    private byte[] transcurrcode;    //5F2A
    private byte[] termcountrycode;  //9F1A
    private byte[] cap;              //9F33
    private byte[] addcap;           //9F40
    /**
     * Terminal type is one byte here, while EmvStartProcessParam.mType holds it as a byte array
     * and EmvTermConfig.termType holds it as an int.
     */
    private byte type;              //9F35
    private byte[] termTTQ;          //9F66
    private byte isSupportOnlinePin; //DF18
    private byte[] riskManaData;     //9F1D
    private byte[] defaultTDOL;  //97
    private byte[] acq_id;  //9F01

    /**
     * Only the three identifying values are set here; every array field stays null and every other
     * byte stays 0 until its setter runs.
     */
    public EmvAid(byte[] aid, byte appSelIndicator, byte[] appVer)
    {
        this.aid = aid;
        this.appSelIndicator = appSelIndicator;
        this.appVer = appVer;
    }
    public void setTac(byte[] tacDefault, byte[] tacOnline, byte[] tacDenial)
    {
        this.tacDefault = tacDefault;
        this.tacOnline = tacOnline;
        this.tacDenial = tacDenial;
    }
    /**
     * All five limits are replaced together, so passing null for one of them clears any limit set
     * earlier for that field.
     */
    public void setLimit(byte[] floorLimit, byte[] ecLimit, byte[] clLimit, byte[] clOfflineLimit, byte[] cvmLimit)
    {
        this.floorLimit = floorLimit;
        this.ecLimit = ecLimit;
        this.clLimit = clLimit;
        this.clOfflineLimit = clOfflineLimit;
        this.cvmLimit = cvmLimit;
    }
    public void setDDOL(byte[] defaultDDOL)
    {
        this.defaultDDOL = defaultDDOL;
    }
    public void setRandomTransactionParam(byte[] thresholdValue, byte maxTargetPercent, byte targetPerent)
    {
        this.thresholdValue = thresholdValue;
        this.maxTargetPercent = maxTargetPercent;
        this.targetPerent = targetPerent;
    }
    /**
     * Six terminal values are set at once; tags 5F2A, 9F1A, 9F33, 9F40 and 9F35 also have fields
     * in EmvTermConfig and EmvStartProcessParam, and nothing here ties those copies together.
     */
    public void setTermAbilities(byte[] transcurrcode, byte[] termcountrycode, byte[] cap, byte[] addcap, byte type, byte[] termTTQ)
    {
        this.transcurrcode = transcurrcode;
        this.termcountrycode = termcountrycode;
        this.cap = cap;
        this.addcap = addcap;
        this.type = type;
        this.termTTQ = termTTQ;
    }
    public void setIsSupportOnlinePin(byte isSupportOnlinePin)
    {
        this.isSupportOnlinePin = isSupportOnlinePin;
    }
    public void setRiskManaData(byte[] riskManaData)
    {
        this.riskManaData = riskManaData;
    }
    public void setDefaultTDOL(byte[] defaultTDOL)
    {
        this.defaultTDOL = defaultTDOL;
    }
    public void setAcq_id(byte[] acq_id)
    {
        this.acq_id = acq_id;
    }
    /**
     * Getters hand back the stored array itself, so writing into a returned array changes this
     * object's value.
     */
    public byte[] getAid() {
        return aid;
    }
    public byte getAppSelIndicator(){
        return appSelIndicator;
    }
    public byte getMaxTargetPercent(){
        return maxTargetPercent;
    }
    public byte getTargetPerent(){
        return targetPerent;
    }
    public byte[] getAppVer(){
        return appVer;
    }
    public byte[] getClLimit(){
        return clLimit;
    }
    public byte[] getDefaultDDOL(){
        return defaultDDOL;
    }
    public byte[] getEcLimit(){
        return ecLimit;
    }
    public byte[] getClOfflineLimit(){
        return clOfflineLimit;
    }
    public byte[] getCvmLimit(){
        return cvmLimit;
    }
    public byte[] getFloorLimit(){
        return floorLimit;
    }
    public byte[] getTacDefault(){
        return tacDefault;
    }
    public byte[] getTacDenial(){
        return tacDenial;
    }
    public byte[] getTacOnline(){
        return tacOnline;
    }
    public byte[] getThresholdValue(){
        return thresholdValue;
    }
    public byte[] getTranscurrcode() {
        return transcurrcode;
    }
    public byte[] getTermcountrycode() {
        return termcountrycode;
    }
    public byte[] getCap() {
        return cap;
    }
    public byte[] getAddcap() {
        return addcap;
    }
    public byte getType() {
        return type;
    }
    public byte[] gettermTTQ() {
        return termTTQ;
    }
    public byte getIsSupportOnlinePin() {
        return isSupportOnlinePin;
    }
    public byte[] getRiskManaData(){
        return riskManaData;
    }
    public byte[] getDefaultTDOL()
    {
        return defaultTDOL;
    }
    public byte[] getAcq_id()
    {
        return acq_id;
    }
}
