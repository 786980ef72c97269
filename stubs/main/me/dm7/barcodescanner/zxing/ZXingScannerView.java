// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (served as an AAR only), the camera
// device's stand-in: called members only, plus showPicture, the picture the camera sees. While the
// camera runs, a picture is decoded with ZXing core and a code found goes to the result handler once.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean flash;
    private float aspectTolerance = 0.1f;

    public ZXingScannerView(Context context) {
        super(context);
        addView((View) createViewFinderView(context));
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    /**
     * Stored but never read here; the library uses it to pick a preview size.
     */
    public void setAspectTolerance(float aspectTolerance) {
        this.aspectTolerance = aspectTolerance;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Only sets a flag; the library opens the device camera.
     */
    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        flash = false;
    }

    public void toggleFlash() {
        if (cameraOn) {
            flash = !flash;
        }
    }

    public boolean getFlash() {
        return cameraOn && flash;
    }

    /** Stand-in only: the camera sees this picture as a preview frame. */
    public void showPicture(Bitmap picture) {
        if (!cameraOn || resultHandler == null) {
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            ResultHandler handler = resultHandler;
            resultHandler = null;
            // Runs on the caller's thread; the library posts the result to the main thread.
            handler.handleResult(result);
        } catch (ReaderException e) {
            // no code in this frame: the preview goes on
        }
    }
}
