/*
 * Robolectric tests drive QrScannerActivity through its three endings: a decoded QR text returns
 * RESULT_OK with the text in the "qr" extra, the cancel button or back key returns
 * RESULT_CANCELED, and a camera that fails on resume shows a toast and cancels. The scan test
 * chains startPreview, which makes zxing open the shadow camera, then showFrame, which feeds the
 * decoder synthetic frames, with waitFor pumping the main looper while zxing's threads work. The
 * @Before camera must be registered before any activity reaches resume.
 */
package com.evrovo.condo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {

    @Before
    public void registerBackCamera() {
        // Registered as camera 0 and back-facing, so ShadowCamera reports one camera that zxing
        // can open in every test.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void scanReturnsTheFirstQrCodeWithText() throws Exception {
        Intent intent = new Intent().putExtra(Intents.Scan.PROMPT_MESSAGE, "Aponte para o QR do condomínio");
        QrScannerActivity activity = Robolectric.buildActivity(QrScannerActivity.class, intent).setup().get();
        DecoratedBarcodeView scanner = activity.findViewById(R.id.barcode_scanner);
        assertEquals("Aponte para o QR do condomínio", scanner.getStatusView().getText().toString());

        Camera camera = startPreview(scanner.getBarcodeView());
        // A whitespace-only code: the assertion below expects the second frame's text, so the
        // activity must skip this result and keep scanning.
        showFrame(camera, "   ");
        showFrame(camera, "condo:bloco-b:42");
        // The result arrives from zxing's decoder thread, so finishing happens only after the main
        // looper runs what it posted.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("condo:bloco-b:42", shadowOf(activity).getResultIntent().getStringExtra("qr"));

        // A back press after the result does not replace it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelButtonAndBackKeyEndTheScanCancelled() {
        QrScannerActivity byButton = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        byButton.findViewById(R.id.btn_cancel).performClick();
        QrScannerActivity byBackKey = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        // A true return means the activity consumed the back key itself.
        assertTrue(byBackKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (QrScannerActivity activity : new QrScannerActivity[] {byButton, byBackKey}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply FailingScanner to zxing's DecoratedBarcodeView,
     * so the throw happens inside setup(), during onResume.
     */
    @Test
    @Config(shadows = FailingScanner.class, instrumentedPackages = "com.journeyapps.barcodescanner")
    public void cameraThatFailsToStartCancelsTheScan() {
        QrScannerActivity activity = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        assertEquals("Não consegui acessar a câmera.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A scanner whose camera cannot be opened. */
    @Implements(DecoratedBarcodeView.class)
    public static class FailingScanner extends ShadowViewGroup {
        @Implementation
        public void resume() {
            throw new RuntimeException("camera in use");
        }
    }

    /** Makes the preview surface available, as the display would, and returns the camera zxing opened. */
    private static Camera startPreview(BarcodeView view) throws Exception {
        // The cast expects the preview TextureView as the first child; Robolectric never reports
        // the surface as ready, so the listener is called by hand.
        TextureView texture = (TextureView) view.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        waitFor(view::isPreviewActive);
        // The opened Camera is reached through the camera instance's manager, called by
        // reflection.
        CameraManager manager = ReflectionHelpers.callInstanceMethod(view.getCameraInstance(), "getCameraManager");
        return manager.getCamera();
    }

    /** Once the decoder has asked for a frame, hands it one whose luminance shows a QR code of text. */
    private static void showFrame(Camera camera, String text) throws Exception {
        ShadowCamera shadow = shadowOf(camera);
        // The decoder asks for a frame by installing a one-shot preview callback; this waits until
        // it exists.
        waitFor(() -> ReflectionHelpers.getField(shadow, "previewCallback") != null);
        Camera.PreviewCallback callback = ReflectionHelpers.getField(shadow, "previewCallback");
        // The callback is one-shot, but ShadowCamera never clears it.
        camera.setOneShotPreviewCallback(null);

        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds width*height luminance bytes, then half as many chroma bytes; for 640x480
        // that is 307200 + 153600 = 460800, all white at 255.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Centres the 240x240 code, e.g. left 200 and top 120 for 640x480; a preview smaller than
        // 240 would give negative offsets.
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Dark modules are written only into the luminance plane, at row * width + column.
                if (qr.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
            }
        }
        // Called on the test thread, as if the camera had delivered the frame.
        callback.onPreviewFrame(nv21, camera);
    }

    /** The camera and the decoder run on zxing's threads: runs the main looper until condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the assertion below fails the
        // test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
