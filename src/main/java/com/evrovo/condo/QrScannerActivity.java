/*
 * Shows a continuously decoding camera view and returns the first non-blank scanned text to the
 * caller as the extra "qr" with RESULT_OK. The cancel button, the back key and a camera start
 * failure all close it with RESULT_CANCELED. The finished flag is shared by the scan callback, the
 * cancel path and onResume, so only one result is ever set.
 */
package com.evrovo.condo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

public class QrScannerActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    /**
     * Set once, on the first accepted scan or cancel; later callbacks, cancels and resumes check
     * it and do nothing.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);

        barcodeView = findViewById(R.id.barcode_scanner);

        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory());

        // Configuração vinda da intent
        barcodeView.initializeFromIntent(getIntent());

        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (finished) return;

                // Empty or whitespace-only text, such as "  ", is skipped and scanning goes on.
                if (result == null || result.getText() == null || result.getText().trim().isEmpty()) {
                    return;
                }

                finished = true;

                // A failing pause is swallowed so the result is still delivered.
                try { barcodeView.pause(); } catch (Exception ignored) {}

                Intent data = new Intent();
                data.putExtra("qr", result.getText());
                setResult(RESULT_OK, data);
                finish();

            }
        });

        // Botão de cancelar leitura
        View btn = findViewById(R.id.btn_cancel);
        btn.setOnClickListener(v -> cancelAndClose());
    }

    private void cancelAndClose() {
        if (finished) return;
        finished = true;
        try { barcodeView.pause(); } catch (Exception ignored) {}
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a result or cancel, the camera is not restarted.
        if (!finished) {
            try {
                barcodeView.resume();
            } catch (Exception e) {
                // câmera pode falhar ao iniciar
                Toast.makeText(this, "Não consegui acessar a câmera.", Toast.LENGTH_SHORT).show();
                // A camera that fails to start ends the scan as cancelled.
                cancelAndClose();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try { barcodeView.pause(); } catch (Exception ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            cancelAndClose();
            // Returning true consumes the key, so only the cancel path handles back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
