package com.evretec.smartposapi.gmalgorithm;

import static com.evretec.host.K21Replies.deviceInfo;
import static com.evretec.host.K21Replies.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.ped.MACResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DUKPT (Dukpt → CmdPed) and the SM/RSA algorithms (GMAlgorithm → CmdStateSecret) on the K21. */
@RunWith(RobolectricTestRunner.class)
public class GMAlgorithmTest {

    static final byte[] LOAD_DUKPT = {0x1A, 0x17};
    static final byte[] KSN = {0x1A, 0x31};
    static final byte[] MAC = {0x1A, 0x04};
    static final byte[] PIN_BLOCK = {0x1A, 0x1A};
    static final byte[] ENCRYPT = {0x1A, 0x34};
    static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x01};
    static final byte[] SM3 = {0x2A, 0x0A};
    static final byte[] SM4 = {0x2A, 0x0B};
    static final byte[] RSA_KEYS = {0x2A, 0x0D};
    static final byte[] GMSSL_SEND = {0x2B, 0x01};
    static final byte[] GMSSL_STATUS = {0x2B, 0x02};

    @Test
    public void dukptLoadsKeyThenMacPinBlockAndDataCarryTheKsnRead() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(LOAD_DUKPT, "00", hex("00" + "0003" + "AABBCC"));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.02.03", "", ""));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.02.03", "", ""));
        host.k21.queueReply(MAC, "00", hex("00" + "1112131415161718"));
        host.k21.queueReply(KSN, "00", hex("00" + "0010" + "FFFF9876543210E00001"));
        host.k21.queueReply(PIN_BLOCK, "00", hex("00" + "0008" + "2122232425262728" + "00000000000000000000"));
        host.k21.queueReply(KSN, "00", hex("00" + "0010" + "FFFF9876543210E00002"));
        host.k21.queueReply(ENCRYPT, "00", hex("00" + "00000000000000000000" + "0008" + "3132333435363738"));
        host.k21.queueReply(KSN, "00", hex("00" + "0010" + "FFFF9876543210E00003"));
        Dukpt dukpt = Dukpt.getInstance();

        assertTrue(dukpt.loadDukptKeyAndKsn((byte) 0x02, (byte) 1, (byte) 0,
                hex("00112233445566778899"), hex("AABBCC"), hex("FFFF9876543210E00000")));
        MACResult mac = dukpt.calculateMAC((byte) 1, (byte) 0, "0102030405060708", null, (byte) 1, (byte) 3, true);
        PinResult pin = dukpt.encryptPinblockEcb(1, "1234", (byte) 1);
        Dukpt.EncryptDataResult data = dukpt.encryptData((byte) 1, (byte) 2, (byte) 0, "0102030405060708", null);

        assertEquals("1112131415161718", mac.getMAC());
        assertEquals("FFFF9876543210E00001", mac.getKSN());
        assertEquals("2122232425262728", pin.getPinBlock());
        assertEquals("FFFF9876543210E00002", pin.getKsn());
        assertEquals("3132333435363738", data.getCiphertext());
        assertEquals("FFFF9876543210E00003", data.getKSN());
        assertEquals("0201" + "0010" + "00112233445566778899" + "0003" + "AABBCC" + "00" + "0010" + "FFFF9876543210E00000",
                host.k21.getReceived(LOAD_DUKPT).get(0).getParamsHex());
        assertTrue(host.k21.getReceived(MAC).get(0).getParamsHex().startsWith("01010003" + "0008" + "0102030405060708"));
        assertTrue(host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex().startsWith("010102"));
        assertTrue(host.k21.getReceived(ENCRYPT).get(0).getParamsHex().startsWith("0101110002" + "0008" + "0102030405060708"));
    }

    @Test
    public void dukptRefusesKeySetsOutsideOneToFive() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        try {
            Dukpt.getInstance().encryptPinblockEcb(6, "1234", (byte) 1);
            fail("key set 6 must be refused");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }
        assertNull(Dukpt.getInstance().initDukptKey((byte) 0));
        assertTrue(host.k21.getReceived().isEmpty());
    }

    @Test
    public void sm3Sm4AndRsaKeyPairComeFromTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SM4, "00", hex("00" + "0016" + "A0A1A2A3A4A5A6A7A8A9AAABACADAEAF"));
        host.k21.queueReply(SM4, "01", null);
        host.k21.queueReply(SM3, "00", hex("00" + "0004" + "5A5B5C5D"));
        host.k21.queueReply(RSA_KEYS, "00", hex("00" + "010001" + "0002" + "C1C2" + "0002" + "D1D2"
                + "0001" + "E1" + "0001" + "E2" + "0001" + "E3" + "0001" + "E4" + "0001" + "E5"));
        GMAlgorithm gm = GMAlgorithm.getInstance();
        byte[] key = hex("00112233445566778899AABBCCDDEEFF");

        byte[] cipher = gm.SM4((byte) 0, (byte) 0, key, hex("0102030405060708090A0B0C0D0E0F10"), hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        try {
            gm.SM4((byte) 0, (byte) 0, key, hex("01"), null);
            fail("response code 01 must throw");
        } catch (SDKException e) {
            assertEquals("01", e.getErrCode());
        }
        byte[] digest = gm.SM3("abc".getBytes());
        RSAKeyPair pair = gm.createRSAKeyPair(1024);

        assertArrayEquals(hex("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF"), cipher);
        assertArrayEquals(hex("5A5B5C5D"), digest);
        assertArrayEquals(hex("010001"), pair.getPublicKeyExponent());
        assertArrayEquals(hex("C1C2"), pair.getPublicKey());
        assertArrayEquals(hex("D1D2"), pair.getPrivateKey());
        assertArrayEquals(hex("E5"), pair.getCRTCoefficient());
        // ECB: the IV given is replaced by 16 zero bytes
        assertEquals("0000" + "0016" + "00112233445566778899AABBCCDDEEFF" + "0016" + "0102030405060708090A0B0C0D0E0F10"
                + "0016" + "00000000000000000000000000000000", host.k21.getReceived(SM4).get(0).getParamsHex());
        assertEquals("0003616263", host.k21.getReceived(SM3).get(0).getParamsHex());
        assertEquals("31303234", host.k21.getReceived(RSA_KEYS).get(0).getParamsHex());
    }

    static final byte[] RSA_PUBLIC = {0x2A, 0x0E};
    static final byte[] RSA_PRIVATE = {0x2A, 0x0F};
    static final byte[] SM2_SIGN = {0x2A, 0x05};
    static final byte[] SM2_CHECK = {0x2A, 0x07};

    @Test
    public void rsaComputationsSendExponentLengthDataAndKeyInTheCalleesSlots() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RSA_PUBLIC, "00", hex("00" + "0002" + "A1A2"));
        host.k21.queueReply(RSA_PRIVATE, "00", hex("00" + "0002" + "B1B2"));
        GMAlgorithm gm = GMAlgorithm.getInstance();
        String data = "000102030405060708090A0B0C0D0E0F";
        String key = new String(new char[128]).replace('\0', 'C');   // 64 bytes: "512" bits

        assertArrayEquals(hex("A1A2"), gm.RSAPublicKeyComputation(hex(data), hex(key), hex("010001")));
        assertArrayEquals(hex("B1B2"), gm.RSAPrivateKeyComputation(hex(data), hex(key), hex("010001"), hex("F1F2")));

        // pubExp, modulesLen, LLVAR plain, LLVAR pub_modules
        assertEquals("010001" + "35313200" + "0016" + data + "0064" + key, host.k21.getReceived(RSA_PUBLIC).get(0).getParamsHex());
        // mode 1, signExp, modulesLen, LLVAR plain, five empty fields, LLVAR factor 4, LLVAR pri_modules
        assertEquals("01" + "010001" + "35313200" + "0016" + data + "00000000000000000000" + "0002F1F2" + "0064" + key,
                host.k21.getReceived(RSA_PRIVATE).get(0).getParamsHex());
    }

    @Test
    public void sm2SignAndCheckSignSendUserIdMessageKeysAndSignatureInTheCalleesSlots() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        String sign = new String(new char[128]).replace('\0', '5');
        host.k21.queueReply(SM2_SIGN, "00", hex("00" + sign));
        host.k21.queueReply(SM2_CHECK, "00", hex("00"));
        GMAlgorithm gm = GMAlgorithm.getInstance();

        assertArrayEquals(hex(sign), gm.SM2Sign(hex("A1A2"), hex("B1B2B3"), hex("C1"), hex("D1D2D3D4")));
        assertTrue(gm.SM2CheckSign(hex("B1B2B3"), hex("E1E2"), hex("C1"), hex("D1D2D3D4"), hex("F1")));

        // id, s (message), prik, pk
        assertEquals("0001C1" + "0004D1D2D3D4" + "0002A1A2" + "0003B1B2B3", host.k21.getReceived(SM2_SIGN).get(0).getParamsHex());
        // pk, id, s (message), signbuf, extraData
        assertEquals("0003B1B2B3" + "0001C1" + "0004D1D2D3D4" + "0002E1E2" + "0001F1",
                host.k21.getReceived(SM2_CHECK).get(0).getParamsHex());
    }

    @Test
    public void gmSslLoadsTheCaCertificateAndHandsTheK21HandshakeToTheTransceiver() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        java.io.File ca = java.io.File.createTempFile("gmssl-ca", ".pem");
        ca.deleteOnExit();
        java.nio.file.Files.write(ca.toPath(), hex("3082ABCD"));
        host.k21.queueReply(GMSSL_STATUS, "00", hex("00"));
        host.k21.queueReply(null, "00", hex("0003" + "160301"), (byte) 0x09);
        final java.util.List<String> sent = new java.util.ArrayList<String>();
        GMSSL gmssl = GMSSL.getInstance();
        gmssl.setDataTransceiver(new com.evretec.smartposapi.safetycerti.IDataTransceiver() {
            @Override public boolean send(byte[] data) { sent.add(com.evretec.host.K21Device.hex(data)); return true; }
            @Override public int read(byte[] buffer, int offset, long msTimeout) { return 0; }
        });

        assertTrue(gmssl.addCACertificate(ca.getAbsolutePath()));
        assertFalse(gmssl.addCACertificate(ca.getAbsolutePath() + ".missing"));
        gmssl.SSLConnection(null);

        assertEquals("[160301]", sent.toString());
        assertEquals("01" + "0004" + "3082ABCD", host.k21.getReceived(GMSSL_SEND).get(0).getParamsHex());
        assertEquals(1, host.k21.getReceived(GMSSL_SEND).size());
        assertEquals(1, host.k21.getReceived(new byte[]{0x2B, 0x09}).size());
    }
}
