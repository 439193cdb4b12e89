/*
 * Stand-in for: the zbar barcode library's Config (decoder configuration ids). zbar is a native
 * library that Maven Central lacks; ImageScanner here hands the decoding on to zxing.
 */
package net.sourceforge.zbar;

public class Config {
    /** Turns a symbology on (1) or off (0); on symbology 0 it applies to every symbology. */
    public static final int ENABLE = 0;
    /** Scan density along x (every n-th column); 0 skips that direction. */
    public static final int X_DENSITY = 0x100;
    /** Scan density along y (every n-th row); 0 skips that direction. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
