package com.welbera.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BitmapUtil.addBMP_RGB_888: 1-bit rows bottom-up, MSB first, each row padded to 4 bytes. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void nineByTwoPadsEachRowToFourBytes() {
        int[] px = new int[18];
        java.util.Arrays.fill(px, 0xFFFFFFFF);
        px[0] = px[8] = px[10] = 0xFF000000; // top row: x 0 and 8; bottom row: x 1
        assertArrayEquals(new byte[]{0x40, 0, 0, 0, (byte) 0x80, (byte) 0x80, 0, 0},
                BitmapUtil.addBMP_RGB_888(px, 9, 2));
    }
}
