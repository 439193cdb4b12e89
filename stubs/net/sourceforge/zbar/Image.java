/*
 * Stand-in for: the zbar barcode library's Image (a frame to scan: size, fourcc format, pixel
 * data, optional crop). Scanned formats: 8-bit grey "Y800"/"GREY" and the planar 4:2:0 YUV
 * formats whose first width*height bytes are the Y plane.
 */
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Limits the scan to this rectangle, clipped to the image. */
    public void setCrop(int x, int y, int w, int h) {
        int left = Math.max(0, Math.min(x, width));
        int top = Math.max(0, Math.min(y, height));
        cropX = left;
        cropY = top;
        cropWidth = Math.max(0, Math.min(x + w, width) - left);
        cropHeight = Math.max(0, Math.min(y + h, height) - top);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    byte[] getData() {
        return data;
    }

    int getCropX() {
        return cropX;
    }

    int getCropY() {
        return cropY;
    }

    int getCropWidth() {
        return cropWidth;
    }

    int getCropHeight() {
        return cropHeight;
    }
}
