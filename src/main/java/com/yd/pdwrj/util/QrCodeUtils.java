/*
 * Renders a string as a QR bitmap. ZXing's QRCodeWriter builds a BitMatrix of the requested size,
 * each cell of which is copied into an ARGB int array, and that array then fills a new Bitmap.
 */
package com.yd.pdwrj.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * Draws content as a width x height QR code. errorCorrectionLevel is "L", "M", "Q" or "H";
     * margin is the quiet zone in modules. Returns null when the content cannot be encoded.
     */
    public static Bitmap encode(String content, int width, int height, String charset, String errorCorrectionLevel,
                                String margin, int colorBlack, int colorWhite) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        // valueOf needs the exact enum name. Any other string throws IllegalArgumentException,
        // which the catch below does not handle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorCorrectionLevel));
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, the cell at x=3, y=2 lands at 2*200+3 =
                    // 403. Set cells take colorBlack.
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array holds the rows back to back with no
            // padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
