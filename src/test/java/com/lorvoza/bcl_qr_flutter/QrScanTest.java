/*
 * Runs the QR plugin inside a FlutterHost over a Robolectric activity. A qrScan call starts
 * QRScannerActivity for a result, and the test drives that screen through permission answers,
 * flash and back clicks, camera frames and album picks. The finished screen's result is then
 * handed back to the host, whose reply line is checked. Every test follows the same order:
 * openScanner, then grant or refuse permissions, act, and handBack.
 */
package com.lorvoza.bcl_qr_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.FlutterHost;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * These permissions are granted up front only in the album test, so that screen never asks for
     * them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Activity activity;
    private FlutterHost host;
    private BclQrFlutterPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity);
        plugin = new BclQrFlutterPlugin();
        host.attach(plugin);
    }

    @Test
    public void platformVersionAndUnknownMethods() {
        // Each call adds one reply line to host.lines in call order, so index 0 and index 1 belong
        // to these two calls.
        host.method("bcl_qr_flutter", "getPlatformVersion", null);
        host.method("bcl_qr_flutter", "scanBarcode", null);
        assertEquals("bcl_qr_flutter getPlatformVersion -> success \"Android " + Build.VERSION.RELEASE + "\"",
                host.lines.get(0));
        assertEquals("bcl_qr_flutter scanBarcode -> notImplemented", host.lines.get(1));
    }

    @Test
    public void cameraScanAnswersTheTextAndFlashToggles() {
        ActivityController<QRScannerActivity> screen = openScanner();
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The screen is paused before the grant and resumed after it, so it returns to the
        // foreground holding all three permissions, and the scanner view exists when it is looked
        // up.
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Each 0 is PackageManager.PERMISSION_GRANTED, one for each requested permission.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {0, 0, 0});
        screen.resume();
        ZXingScannerView scanner = scannerView(screen.get());

        // Two clicks on the flash button turn the scanner's flash on and then off again.
        screen.get().findViewById(R.id.tv_flash).performClick();
        assertTrue(scanner.getFlash());
        screen.get().findViewById(R.id.tv_flash).performClick();
        assertFalse(scanner.getFlash());

        // Decoding the drawn code finishes the screen. The reply, with back set to false, appears
        // only after handBack passes the result on.
        scanner.showPicture(qrBitmap("door-42"));
        assertTrue(screen.get().isFinishing());
        handBack(screen);
        assertEquals("bcl_qr_flutter qrScan -> success {\"code\":\"0\",\"qrString\":\"door-42\",\"back\":\"false\"}",
                host.last());
    }

    @Test
    public void albumPictureAnswersTheTextAndPictureWithoutCodeKeepsTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<QRScannerActivity> screen = openScanner();
        // Because the permissions are already held, no request is made and the scanner is built at
        // once.
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());
        assertNotNull(scannerView(screen.get()));

        // A plain 120 by 120 bitmap holds no code, so picking it shows the parse-error toast and
        // leaves the screen open.
        File blank = new File(screen.get().getCacheDir(), "blank.png");
        writePng(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888), blank);
        pickFromAlbum(screen.get(), Uri.fromFile(blank));
        assertEquals(screen.get().getString(R.string.qr_code_parse_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qrBitmap("album:7").compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content URI is served from bytes registered with the shadow resolver, so the picked
        // image is read through the content resolver rather than from a file.
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.get().getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(png.toByteArray()));
        pickFromAlbum(screen.get(), content);
        assertTrue(screen.get().isFinishing());
        handBack(screen);
        assertEquals("bcl_qr_flutter qrScan -> success {\"code\":\"0\",\"qrString\":\"album:7\",\"back\":\"false\"}",
                host.last());
    }

    @Test
    public void backAnswersFailAndRefusedPermissionsBuildNoScanner() {
        ActivityController<QRScannerActivity> screen = openScanner();
        // When the camera rationale is to be shown, a refusal gives only a toast, with no dialog
        // and no scanner view.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        refuse(screen);
        assertEquals(screen.get().getString(R.string.no_permission_of_camera_and_file),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(scannerView(screen.get()));
        // Flash is clicked with no scanner present only to show that it throws nothing. Back then
        // finishes the screen, and the host receives error 11.
        screen.get().findViewById(R.id.tv_flash).performClick();
        screen.get().findViewById(R.id.iv_back).performClick();
        assertTrue(screen.get().isFinishing());
        handBack(screen);
        assertEquals("bcl_qr_flutter qrScan -> error 11 fail~", host.last());

        // Without a rationale, the refusal opens a dialog. Its positive button starts the
        // app-details settings screen for this package and dismisses the dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        screen = openScanner();
        refuse(screen);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.get().getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Calls qrScan and checks that it started an activity for REQ_QRCODE. It then builds the
     * scanner screen from that same intent through create, start and resume.
     */
    private ActivityController<QRScannerActivity> openScanner() {
        host.method("bcl_qr_flutter", "qrScan", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.RequestCode.REQ_QRCODE, started.requestCode);
        return Robolectric.buildActivity(QRScannerActivity.class, started.intent).setup();
    }

    private void refuse(ActivityController<QRScannerActivity> screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // Each -1 is PackageManager.PERMISSION_DENIED, one for each of the three permissions.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {-1, -1, -1});
    }

    /**
     * Passes the screen's result code and data to the host as the activity result for REQ_QRCODE,
     * after which host.last() holds the qrScan reply.
     */
    private void handBack(ActivityController<QRScannerActivity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        host.activityResult(Constants.RequestCode.REQ_QRCODE, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * The scanner is the first child of content_frame. An empty frame means none was built, so
     * null is returned.
     */
    private static ZXingScannerView scannerView(QRScannerActivity screen) {
        ViewGroup frame = screen.findViewById(R.id.content_frame);
        return frame.getChildCount() == 0 ? null : (ZXingScannerView) frame.getChildAt(0);
    }

    /**
     * Clicks the album button and checks that an ACTION_PICK intent was started for a result. It
     * then answers that intent with RESULT_OK and the picked URI as data.
     */
    private static void pickFromAlbum(QRScannerActivity screen, Uri picked) {
        screen.findViewById(R.id.tv_open_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Paints a 200 by 200 QR matrix pixel by pixel in black and white. Any encoding exception
     * becomes an AssertionError, so the calling test fails.
     */
    static Bitmap qrBitmap(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void writePng(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
