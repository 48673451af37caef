package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import android.util.Log
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors

object BarcodeReader {

    /**
     * Embeds a live CameraX preview inside a Compose [AndroidView].
     * [onDetect] is called on the main thread with the display value of the
     * first barcode found in a frame.
     */
    @Composable
    fun CameraPreview(onDetect: (String) -> Unit) {
        val lifecycleOwner = LocalLifecycleOwner.current
        val context = LocalContext.current
        // remember keeps one provider future across recompositions instead of requesting a new one
        // each time.
        val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }

        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PreviewView(ctx).apply {
                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                    // Runs on the main executor once the provider is ready. Any binding failure is
                    // logged.
                    cameraProviderFuture.addListener({
                        runCatching {
                            val cameraProvider = cameraProviderFuture.get()
                            // Clears use cases bound earlier to the process-wide provider so the
                            // two bindings below do not conflict with stale ones.
                            cameraProvider.unbindAll()
                            cameraProvider.bindToLifecycle(
                                lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, buildPreview(this))
                            cameraProvider.bindToLifecycle(
                                lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, buildAnalysis(onDetect))
                        }.onFailure { Log.e("BarcodeReader", "Camera binding failed", it) }
                    }, ContextCompat.getMainExecutor(ctx))
                }
            }
        )
    }

    // ── Use-case builders ───────────────────
    internal fun buildPreview(previewView: PreviewView): Preview =
        Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }

    // Shared by every analysis use-case, so repeated visits reuse one scanner and one thread.
    // Limited to QR codes, so other barcode formats are never reported.
    private val scanner by lazy {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )
    }
    // A single thread means frames are analysed one at a time, in order.
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Builds an [ImageAnalysis] use-case configured for QR-code scanning.
     * [onDetect] is called with the barcode value.
     */
    internal fun buildAnalysis(onDetect: (String) -> Unit): ImageAnalysis {

        // Every frame must be closed, whether the scan succeeds, fails or has no image. An
        // unclosed proxy stops further frames from being delivered.
        return ImageAnalysis.Builder().build().also { analysis ->
            analysis.setAnalyzer(executor) { imageProxy ->
                @OptIn(ExperimentalGetImage::class)
                imageProxy.image?.let { media ->
                    scanner.process(
                        InputImage.fromMediaImage(media, imageProxy.imageInfo.rotationDegrees)
                    )
                        .addOnSuccessListener { barcodes ->
                            barcodes.getOrNull(0)?.displayValue?.let { onDetect(it) }
                        }
                        .addOnCompleteListener { imageProxy.close() }
                } ?: imageProxy.close()
            }
        }
    }
}
