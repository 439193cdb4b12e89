package com.evretec.smartposapi.safetycerti;

import static com.evretec.smartposapi.ped.PedTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.terminal.PbpvKeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evretec.middleware.ssl.HSM;

/** K21 key pairs (SafetyCertification → SafetyCommand, F1 xx) and the HSM's K21 jobs. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCertificationTest {

    static final byte[] CREATE_KEY_PAIR = {(byte) 0xF1, 0x08};
    static final byte[] GET_KEY_PAIR = {(byte) 0xF1, 0x0C};
    static final byte[] PED_RANDOM = {0x1A, 0x2A};

    @Test
    public void createThenReadAnRsaKeyPairHeldInTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(CREATE_KEY_PAIR, "00", hex("00"));
        host.k21.queueReply(CREATE_KEY_PAIR, "00", hex("05"));
        host.k21.queueReply(GET_KEY_PAIR, "00", hex("00" + "010001" + "0004" + "32303438" + "0003" + "C1C2C3"));
        host.k21.queueReply(GET_KEY_PAIR, "00", hex("41" + "000000"));
        SafetyCertification sc = SafetyCertification.getInstance();
        byte[] keyId = "K_01".getBytes();

        assertTrue(sc.createKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, 2048, keyId));
        assertFalse(sc.createKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, 2048, keyId));
        PbpvKeyPair pair = sc.getKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId);
        PbpvKeyPair refused = sc.getKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId);

        assertArrayEquals(hex("010001"), pair.getPublicKeyExponent());
        assertEquals(2048, pair.getPublicKeyModelLength());
        assertArrayEquals(hex("C1C2C3"), pair.getPublicKey());
        assertEquals(0x41, refused.getStatus());
        assertNull(refused.getPublicKey());
        assertEquals("02" + "0800" + "0004" + "4B5F3031", host.k21.getReceived(CREATE_KEY_PAIR).get(0).getParamsHex());
        assertEquals("02" + "0004" + "4B5F3031", host.k21.getReceived(GET_KEY_PAIR).get(0).getParamsHex());
    }

    @Test
    public void hsmRandomComesFromThePedAndTamperFlagFromTheFirmware() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        StringBuilder block = new StringBuilder("0064");
        for (int i = 0; i < 64; i++) {
            block.append(String.format("%02X", i));
        }
        host.k21.queueReply(PED_RANDOM, "00", hex(block.toString()));
        host.k21.queueReply(PED_RANDOM, "00", hex(block.toString()));
        HSM hsm = HSM.getInstance(app);

        assertArrayEquals(hex("0001020304050607"), hsm.generateRandom(8));
        assertNull(hsm.generateRandom(65));
        host.soSdk.setK21SecurityStatus(false);
        assertFalse(hsm.isTampered());
        host.soSdk.setK21SecurityStatus(true);
        assertTrue(hsm.isTampered());
        assertEquals("40", host.k21.getReceived(PED_RANDOM).get(0).getParamsHex());
    }
}
