/*
 * Stand-in for: the smartpos service app's DESFire engine, the service side of the project's
 * com.evretec.smartposapi.apiservice.card.mifare.IMifareDesfire (SmartPosApi.getMifareDesfire).
 *
 * It models one DESFire card in the field: its UID and version, applications (3-byte AIDs; the
 * master application is 000000) each holding standard data files, the selected application, and
 * reads / writes of those files. Keys, authentication, access rights, value / record / backup
 * files and the ISO commands are not modelled: they answer with an error (-1, or null for data).
 * Status codes: 0 success, 0xA0 application not found, 0xF0 file not found, 0xDE duplicate,
 * 0xBE boundary error, 0xCA no card.
 */
package com.evretec.host;

import com.evretec.smartposapi.apiservice.card.mifare.IMifareDesfire;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MifareDesfireService extends IMifareDesfire.Stub {

    public static final int OK = 0;
    public static final int APPLICATION_NOT_FOUND = 0xA0;
    public static final int FILE_NOT_FOUND = 0xF0;
    public static final int DUPLICATE = 0xDE;
    public static final int BOUNDARY_ERROR = 0xBE;
    public static final int NO_CARD = 0xCA;
    private static final int NOT_MODELLED = -1;
    private static final String MASTER = "000000";

    private byte[] uid = null;
    private byte[] version = new byte[28];
    private final Map<String, Map<Byte, byte[]>> apps = new LinkedHashMap<String, Map<Byte, byte[]>>();
    private String selected = MASTER;

    public MifareDesfireService() {
        apps.put(MASTER, new LinkedHashMap<Byte, byte[]>());
    }

    // ------------------------------------------------------------ host side

    private static final java.util.Map<Object, MifareDesfireService> BY_APP = new java.util.WeakHashMap<Object, MifareDesfireService>();

    /** The one the DESFire engine of a smartpos service app stand-in (created on first use). */
    public static synchronized MifareDesfireService of(Object smartPosService) {
        MifareDesfireService engine = BY_APP.get(smartPosService);
        if (engine == null) {
            engine = new MifareDesfireService();
            BY_APP.put(smartPosService, engine);
        }
        return engine;
    }

    /** Puts a card with this UID in the field (null takes it away). */
    public synchronized void putCard(byte[] uid) {
        this.uid = uid == null ? null : uid.clone();
        selected = MASTER;
    }

    // ------------------------------------------------------------ helpers

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private Map<Byte, byte[]> current() {
        return apps.get(selected);
    }

    private static int le(byte[] b) {
        int v = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    // ------------------------------------------------------------ modelled

    @Override
    public synchronized boolean init() {
        return uid != null;
    }

    /** The AID byte is the application's first AID byte; the other two are 0. */
    @Override
    public synchronized int createApplication(byte AID, byte[] KSETTINGS, byte KNUM, byte CRYPTOALGO, byte[] DFNAME, byte[] ISOFILEID, byte ISOCOMMANDSSET) {
        if (uid == null) {
            return NO_CARD;
        }
        String aid = hex(new byte[]{AID, 0, 0});
        if (!MASTER.equals(selected) || apps.containsKey(aid)) {
            return DUPLICATE;
        }
        apps.put(aid, new LinkedHashMap<Byte, byte[]>());
        return OK;
    }

    @Override
    public synchronized int deleteApplication(byte[] AID) {
        if (uid == null) {
            return NO_CARD;
        }
        String aid = hex(AID);
        if (MASTER.equals(aid) || apps.remove(aid) == null) {
            return APPLICATION_NOT_FOUND;
        }
        if (aid.equals(selected)) {
            selected = MASTER;
        }
        return OK;
    }

    @Override
    public synchronized int formatPICC() {
        if (uid == null) {
            return NO_CARD;
        }
        apps.clear();
        apps.put(MASTER, new LinkedHashMap<Byte, byte[]>());
        selected = MASTER;
        return OK;
    }

    @Override
    public synchronized byte[] getApplicationIDs() {
        if (uid == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String aid : apps.keySet()) {
            if (!MASTER.equals(aid)) {
                for (int i = 0; i < 6; i += 2) {
                    out.write(Integer.parseInt(aid.substring(i, i + 2), 16));
                }
            }
        }
        return out.toByteArray();
    }

    @Override
    public synchronized byte[] getCardUID() {
        return uid == null ? null : uid.clone();
    }

    @Override
    public synchronized byte[] getVersion() {
        return uid == null ? null : version.clone();
    }

    @Override
    public synchronized int selectApplication(byte[] AID) {
        if (uid == null) {
            return NO_CARD;
        }
        String aid = hex(AID);
        if (!apps.containsKey(aid)) {
            return APPLICATION_NOT_FOUND;
        }
        selected = aid;
        return OK;
    }

    /** FILESIZE is 3 bytes, least significant first. */
    @Override
    public synchronized int createStdDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) {
        if (uid == null) {
            return NO_CARD;
        }
        if (MASTER.equals(selected)) {
            return APPLICATION_NOT_FOUND;
        }
        if (current().containsKey(FID)) {
            return DUPLICATE;
        }
        current().put(FID, new byte[le(FILESIZE)]);
        return OK;
    }

    @Override
    public synchronized int deleteFile(byte FID) {
        if (uid == null) {
            return NO_CARD;
        }
        return current().remove(FID) == null ? FILE_NOT_FOUND : OK;
    }

    @Override
    public synchronized byte[] getFileIDs() {
        if (uid == null) {
            return null;
        }
        byte[] ids = new byte[current().size()];
        int i = 0;
        for (Byte id : current().keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /** LENGTH 0 reads to the end of the file. */
    @Override
    public synchronized byte[] readData(byte FID, byte COMMSETTINGS, int OFFSET, int LENGTH) {
        byte[] f = uid == null ? null : current().get(FID);
        if (f == null || OFFSET < 0 || LENGTH < 0 || OFFSET + LENGTH > f.length) {
            return null;
        }
        return Arrays.copyOfRange(f, OFFSET, LENGTH == 0 ? f.length : OFFSET + LENGTH);
    }

    @Override
    public synchronized int writeData(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) {
        if (uid == null) {
            return NO_CARD;
        }
        byte[] f = current().get(FID);
        if (f == null) {
            return FILE_NOT_FOUND;
        }
        if (DATA == null || OFFSET < 0 || LENGTH < 0 || LENGTH > DATA.length || OFFSET + LENGTH > f.length) {
            return BOUNDARY_ERROR;
        }
        System.arraycopy(DATA, 0, f, OFFSET, LENGTH);
        return OK;
    }

    // ------------------------------------------------------------ not modelled

    @Override public int authenticate(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) { return NOT_MODELLED; }
    @Override public int authenticateAES(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) { return NOT_MODELLED; }
    @Override public int authenticateISO(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) { return NOT_MODELLED; }
    @Override public int changeKey(short keyNumber, byte[] key, short newKeyNumber, byte[] newKey, short type, short algorithm, byte divLength, byte[] divInput, byte option) { return NOT_MODELLED; }
    @Override public int changeKeySettings(byte newKeySettings) { return NOT_MODELLED; }
    @Override public byte[] getKeySettings() { return null; }
    @Override public byte[] getKeyVersion(byte keyNumber) { return null; }
    @Override public byte[] freeMem() { return null; }
    @Override public byte[] getDFNames(byte DFCount) { return null; }
    @Override public int setConfiguration(byte option, byte[] data, byte keyNumber) { return NOT_MODELLED; }
    @Override public int changeFileSettings(byte FID, byte COMMSETTINGS, byte ACCESSRIGHTS, byte[] input) { return NOT_MODELLED; }
    @Override public int createBackupDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) { return NOT_MODELLED; }
    @Override public int createCyclicRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) { return NOT_MODELLED; }
    @Override public int createLinearRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) { return NOT_MODELLED; }
    @Override public int createValueFile(byte FID, byte COMMSETTINGS, byte[] ACCESKRIGHTS, byte[] LOWERLIMITS, byte[] UPPERLIMITS, byte[] VALUE, byte LIMITEDCREDITENABLED) { return NOT_MODELLED; }
    @Override public byte[] getFileSettings(byte FID) { return null; }
    @Override public byte[] getISOFileIDs() { return null; }
    @Override public int abortTransaction() { return NOT_MODELLED; }
    @Override public int clearRecordFile(byte FID) { return NOT_MODELLED; }
    @Override public int commitTransaction() { return NOT_MODELLED; }
    @Override public int credit(byte FID, byte COMMSETTINGS, byte[] VALUE) { return NOT_MODELLED; }
    @Override public int debit(byte FID, byte COMMSETTINGS, byte[] VALUE) { return NOT_MODELLED; }
    @Override public byte[] getValue(byte FID, byte COMMSETTINGS) { return null; }
    @Override public int limitedCredit(byte FID, byte COMMSETTINGS, byte[] VALUE) { return NOT_MODELLED; }
    @Override public byte[] readRecords(byte FID, byte COMMSETTINGS, int RECORDNUMBER, int RECORDCOUNT, int LENGTH) { return null; }
    @Override public int writeRecord(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) { return NOT_MODELLED; }
    @Override public int appendRecord(byte FID, byte[] DATA, byte COMMSETTINGS) { return NOT_MODELLED; }
    @Override public int isoAuthenticate(byte[] actualKeyNo, short keyNo, byte outLen, byte inRplLen) { return NOT_MODELLED; }
    @Override public byte[] isoGetChallenge(byte[] REQRESP, short SW, byte option) { return null; }
    @Override public byte[] isoReadBinary(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH) { return null; }
    @Override public byte[] isoReadRecords(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH, byte CONT) { return null; }
    @Override public byte[] isoSelectFile(byte P1, byte STATUSWORDS, byte[] DATA, byte[] SW) { return null; }
    @Override public byte isoUpdateBinary(byte P1, byte FCINOTNEEDED, byte[] SELECTFILE, byte SW) { return (byte) NOT_MODELLED; }
}
