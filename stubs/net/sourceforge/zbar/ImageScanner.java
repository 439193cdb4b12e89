/*
 * Stand-in for: the zbar barcode library's ImageScanner. The configuration is kept as zbar keeps
 * it (every symbology on at first; ENABLE on symbology 0 sets them all, on one id sets that one;
 * the x/y scan densities, both 0 meaning nothing is scanned). The decoding is handed on to zxing:
 * the image's Y plane (its crop) as a PlanarYUVLuminanceSource, HybridBinarizer, MultiFormatReader
 * limited to the enabled symbologies, TRY_HARDER, several symbols per frame. As zbar scans along
 * rows (X_DENSITY > 0) and along columns (Y_DENSITY > 0), the crop is read upright and, for the
 * columns, turned a quarter; a symbol found in both passes counts once.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private static final int[] SYMBOLOGIES = {Symbol.EAN8, Symbol.UPCE, Symbol.UPCA, Symbol.EAN13,
            Symbol.I25, Symbol.DATABAR, Symbol.DATABAR_EXP, Symbol.CODABAR, Symbol.CODE39,
            Symbol.QRCODE, Symbol.CODE93, Symbol.CODE128};
    /** Formats whose first width*height bytes are the 8-bit luminance plane. */
    private static final List<String> Y_PLANE_FORMATS = Arrays.asList("Y800", "GREY", "NV21",
            "NV12", "YV12", "I420", "YU12");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Set<Integer> enabled = new LinkedHashSet<Integer>();
    private int xDensity = 1;
    private int yDensity = 1;
    private List<Symbol> results = Collections.emptyList();

    public ImageScanner() {
        for (int symbology : SYMBOLOGIES) {
            enabled.add(symbology);
        }
    }

    /** @return 0 when the setting is taken, 1 for an unknown symbology or setting */
    public int setConfig(int symbology, int config, int value) {
        if (config == Config.ENABLE) {
            if (symbology == 0) {
                for (int s : SYMBOLOGIES) {
                    setEnabled(s, value != 0);
                }
            } else if (formatOf(symbology) != null) {
                setEnabled(symbology, value != 0);
            } else {
                return 1;
            }
            return 0;
        } else if (config == Config.X_DENSITY) {
            xDensity = value;
            return 0;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
            return 0;
        }
        return 1;
    }

    /** @return the number of symbols found, or -1 when the image cannot be scanned */
    public int scanImage(Image image) {
        results = Collections.emptyList();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data == null || width <= 0 || height <= 0 || data.length < width * height
                || !Y_PLANE_FORMATS.contains(image.getFormat())) {
            return -1;
        }
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        for (int s : enabled) {
            BarcodeFormat f = formatOf(s);
            if (!formats.contains(f)) {
                formats.add(f);
            }
        }
        if (formats.isEmpty() || (xDensity <= 0 && yDensity <= 0)
                || image.getCropWidth() == 0 || image.getCropHeight() == 0) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        int cw = image.getCropWidth();
        int ch = image.getCropHeight();
        List<Symbol> symbols = new ArrayList<Symbol>();
        if (xDensity > 0) {
            // horizontal scan lines: the crop as it stands
            decode(new PlanarYUVLuminanceSource(data, width, height, image.getCropX(), image.getCropY(),
                    cw, ch, false), hints, symbols);
        }
        if (yDensity > 0) {
            // vertical scan lines: the crop turned a quarter, so its columns become rows
            byte[] turned = new byte[cw * ch];
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    turned[x * ch + ch - 1 - y] = data[(image.getCropY() + y) * width + image.getCropX() + x];
                }
            }
            decode(new PlanarYUVLuminanceSource(turned, ch, cw, 0, 0, ch, cw, false), hints, symbols);
        }
        results = symbols;
        return symbols.size();
    }

    /** Adds the enabled symbols found in source that are not yet in symbols. */
    private void decode(PlanarYUVLuminanceSource source, Map<DecodeHintType, Object> hints, List<Symbol> symbols) {
        Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return;
        }
        next:
        for (Result r : found) {
            Integer type = typeOf(r.getBarcodeFormat());
            if (type == null || !enabled.contains(type)) {
                continue;
            }
            for (Symbol known : symbols) {
                if (known.getType() == type && known.getData().equals(r.getText())) {
                    continue next;
                }
            }
            symbols.add(new Symbol(type, r.getText(), r.getText().getBytes(UTF8)));
        }
    }

    /** The symbols found by the last scanImage. */
    public SymbolSet getResults() {
        return new SymbolSet(results);
    }

    private void setEnabled(int symbology, boolean on) {
        if (on) {
            enabled.add(symbology);
        } else {
            enabled.remove(symbology);
        }
    }

    private static BarcodeFormat formatOf(int symbology) {
        switch (symbology) {
            case Symbol.EAN8: return BarcodeFormat.EAN_8;
            case Symbol.UPCE: return BarcodeFormat.UPC_E;
            case Symbol.UPCA: return BarcodeFormat.UPC_A;
            case Symbol.EAN13: return BarcodeFormat.EAN_13;
            case Symbol.I25: return BarcodeFormat.ITF;
            case Symbol.DATABAR: return BarcodeFormat.RSS_14;
            case Symbol.DATABAR_EXP: return BarcodeFormat.RSS_EXPANDED;
            case Symbol.CODABAR: return BarcodeFormat.CODABAR;
            case Symbol.CODE39: return BarcodeFormat.CODE_39;
            case Symbol.QRCODE: return BarcodeFormat.QR_CODE;
            case Symbol.CODE93: return BarcodeFormat.CODE_93;
            case Symbol.CODE128: return BarcodeFormat.CODE_128;
            default: return null;
        }
    }

    private static Integer typeOf(BarcodeFormat format) {
        for (int s : SYMBOLOGIES) {
            if (formatOf(s) == format) {
                return s;
            }
        }
        return null;
    }
}
