/*
 * Reads a bitmap's pixels into a ZXing luminance source, binarizes it and runs MultiFormatReader
 * over it, so any format that reader knows is accepted, not only QR codes.
 */
package com.lorvoza.bcl_qr_flutter.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes a QR code in a picture. The callback gets the text only when a code is found; otherwise
 * errorTip is shown as a toast and nothing is called back.
 */
public class DecodeUtil {

    public static void decode(Context context, Bitmap bitmap, String errorTip, IResultCallback callback) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The stride equals the width, so rows are packed back to back in the array.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                callback.onResult(new MultiFormatReader().decode(binaryBitmap).getText());
                // Returning here skips the toast, so the toast shows only for a null bitmap or a
                // failed decode.
                return;
            } catch (ReaderException e) {
                // 图片中没有可识别的二维码
            }
        }
        Toast.makeText(context, errorTip, Toast.LENGTH_SHORT).show();
    }
}
