/*
 * Scans QR codes from the camera, or accepts a typed serial code, looks up the matching media, and
 * after the user confirms, spends the code and opens the music or movie download screen. Scanned
 * and typed codes both go into serialcodeSubject. One published chain on the main thread fetches
 * the media for each code and fans the result out to three subscribers, each showing the dialog
 * for one outcome. isProcessing blocks new codes from the moment one enters the chain until its
 * dialog is dismissed. The camera starts only once the preview surface exists and permissionState
 * has reached ALLOWED, whichever happens first.
 */
package jp.co.ixmevo.watermelon.view.download

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.fragment.app.DialogFragment
import b.f.a.f.b_2
import b.f.a.g.a.a_2
import b.f.a.i.d
import b.f.a.i.g
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.URL
import jp.co.ixmevo.watermelon.Application
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.ActivityBarcodeReaderBinding
import jp.co.ixmevo.watermelon.common.AccountApi
import jp.co.ixmevo.watermelon.common.AnalyticsEvent
import jp.co.ixmevo.watermelon.common.AnalyticsTracker
import jp.co.ixmevo.watermelon.common.ApiException
import jp.co.ixmevo.watermelon.common.ApiResult
import jp.co.ixmevo.watermelon.common.ErrorCodes
import jp.co.ixmevo.watermelon.common.PermissionHandler
import jp.co.ixmevo.watermelon.common.PermissionStatus
import jp.co.ixmevo.watermelon.common.PermissionType
import jp.co.ixmevo.watermelon.common.ThemeManager
import jp.co.ixmevo.watermelon.model.DownloadMedia
import jp.co.ixmevo.watermelon.view.AlertDialogFragment
import jp.co.ixmevo.watermelon.view.LoadingDialogFragment
import jp.co.ixmevo.watermelon.view.dismissDialog
import jp.co.ixmevo.watermelon.view.showDialog
import jp.co.ixmevo.watermelonlibrary.WMLErrorCode
import kotlin.math.max
import kotlin.math.min

class BarcodeReaderActivity: a_2(), PermissionHandler {

    /**
     * First access sets the theme, inflates the layout and makes it the content view, so it must
     * be touched before any view is used; onCreate does this right after super.onCreate.
     */
    private val binding: ActivityBarcodeReaderBinding by lazy {
        setTheme(ThemeManager.getTheme().themeResId)
        ActivityBarcodeReaderBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    /**
     * Only QR codes are recognised, so the processor set in onCreate never sees other barcode
     * formats.
     */
    private val barcodeDetector: BarcodeDetector by lazy {
        BarcodeDetector.Builder(Application.instance.applicationContext)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
    }
    /**
     * Feeds camera frames to barcodeDetector; it is started in surfaceCreated, stopped in
     * surfaceDestroyed and released in onDestroy.
     */
    private val cameraSource: CameraSource by lazy {
        CameraSource.Builder(Application.instance.applicationContext, barcodeDetector)
            .setAutoFocusEnabled(true)
            .build()
    }
    /**
     * Set when a code enters the lookup chain and cleared only by the dismiss listener of
     * whichever dialog that code produced; while true, the filter in onCreate drops every new
     * code.
     */
    private var isProcessing = false
    /**
     * Serialized because codes arrive both from the detector callback and from the input dialog,
     * and these may run on different threads.
     */
    private val serialcodeSubject = PublishSubject.create<String>().toSerialized()
    /**
     * Holds the latest permission result and replays it to each new subscriber, so a surface
     * created after the grant still sees ALLOWED.
     */
    private val permissionState = BehaviorSubject.createDefault(PermissionStatus.NOT_DETERMINED)

    private val permissionRequestCode = 1

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        barcodeDetector.setProcessor(object: Detector.Processor<Barcode> {
            override fun release() = Unit

            // Only the first detected item is used; its raw text is logged and tracked before any
            // parsing, so unparseable codes are recorded too.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                detections ?: return
                if (detections.detectedItems.size() == 0) {
                    return
                }
                val content = (detections.detectedItems.valueAt(0) as Barcode).displayValue
                FirebaseCrashlytics.getInstance().log("receiveDetections: $content")
                AnalyticsTracker.getInstance()
                    .track(
                        AnalyticsEvent("QRcode Encode").put(
                            "Str",
                            content
                        )
                    )
                // The code holds a URL whose query is "s=<serialcode>"
                try {
                    val query = URL(content).query
                    // For a query "s=ABC123" this gives ["s", "ABC123"] and ABC123 is emitted,
                    // while "s=A&t=B" splits into three parts and is ignored. Text that is not a
                    // URL, or a URL with no query, throws and is swallowed by the empty catch
                    // below.
                    val params = query.split("=")
                    if (params.size == 2 && params[0] == "s") {
                        serialcodeSubject.onNext(params[1])
                    }
                } catch (e: Exception) {}
            }
        })

        with(binding) {
            surfaceView.holder.addCallback(object: SurfaceHolder.Callback {
                private val disposables = CompositeDisposable()

                @SuppressLint("MissingPermission")
                override fun surfaceCreated(holder: SurfaceHolder) {
                    // Whether ALLOWED is already held (replayed at once) or arrives later, the
                    // camera starts only when both the surface and the permission exist.
                    permissionState
                        .filter { it == PermissionStatus.ALLOWED }
                        .subscribe {
                            // The camera starts here, once allowed, so a failure to start is
                            // caught here too.
                            try {
                                // start returns the same source, and its preview size is read only
                                // after starting so the layout uses the size the camera chose.
                                initOptimizedPreviewLayout(cameraSource.start(holder))
                            } catch (e: java.lang.Exception) {
                                FirebaseCrashlytics.getInstance().log(e.javaClass.name)
                                AnalyticsTracker.getInstance()
                                    .track(
                                        AnalyticsEvent("QR Reader").put(
                                            "error",
                                            "Could not start camera source"
                                        )
                                    )
                                finish()
                            }
                        }
                        .addTo(disposables)
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Clearing the subscription keeps a later ALLOWED from starting the camera on
                    // a dead surface; a new surface subscribes again and gets the replayed state.
                    disposables.clear()
                    cameraSource.stop()
                }
            })

            serialcodeInputButton.setOnClickListener {
                SerialcodeInputDialogFragment().also {
                    it.showDialog(supportFragmentManager, SerialcodeInputDialogFragment::class.java.name)
                    // Typed codes join the same subject, so they pass the same isProcessing gate
                    // and lookup as scanned ones.
                    it.serialcode
                        .g(it, b_2.DETACH)
                        .subscribe(serialcodeSubject::onNext)
                }
            }

            // observeOn moves every code to the main thread before isProcessing is checked and any
            // dialog is shown.
            val result = serialcodeSubject
                .observeOn(AndroidSchedulers.mainThread())
                .filter { isProcessing.not() }
                .doOnNext {
                    isProcessing = true
                    LoadingDialogFragment.newInstance().also {
                        it.showDialog(supportFragmentManager, "LOADING_DIALOG_FRAGMENT")
                    }
                }
                .flatMap { serialcode ->
                    FirebaseCrashlytics.getInstance().log("flatMap: $serialcode")
                    // onErrorReturn turns any failed lookup into ApiResult(null), so one failure
                    // does not terminate the shared stream and stop all later scans.
                    AccountApi.getDownloadMedia(serialcode)
                        .d(this@BarcodeReaderActivity)
                        .map<ApiResult<DownloadMedia>> { ApiResult(it) }
                        .onErrorReturn { FirebaseCrashlytics.getInstance().log("onErrorReturn"); ApiResult(null) }
                        .toObservable()
                }
                .doOnNext {
                    (supportFragmentManager.findFragmentByTag("LOADING_DIALOG_FRAGMENT") as? DialogFragment)?.dismissDialog()
                }
                .publish()

            // publish shares one lookup per code among the three subscribers below, and connect
            // runs only after all three have subscribed, so none misses a result. Results whose
            // error is null get the invalid-code message.
            result.filter {
                it.error == null
            }.subscribe {
                AlertDialogFragment().also { dialog ->
                    dialog.message = R.string.qr_reader_error_message_invalid
                    dialog.okButton = R.string.ok
                    dialog.showDialog(supportFragmentManager, "RESULT_DIALOG_FRAGMENT")
                    dialog.onDismissListener = {
                        isProcessing = false
                    }
                }
            }

            result.filter {
                // Errors that ErrorCodes.isCloudSpent accepts get their own message instead of the
                // download dialog.
                it.error != null && ErrorCodes.isCloudSpent(it.error)
            }.subscribe {
                AlertDialogFragment().also { dialog ->
                    dialog.message = R.string.cloud_spent_error_message
                    dialog.okButton = R.string.ok
                    dialog.showDialog(supportFragmentManager, "RESULT_DIALOG_FRAGMENT")
                    dialog.onDismissListener = {
                        isProcessing = false
                    }
                }
            }

            // All other results carry a DownloadMedia in error, which is shown to the user to
            // confirm before startDownload spends the code.
            result.filter {
                it.error != null && !ErrorCodes.isCloudSpent(it.error)
            }
                .map { it.error!! }
                .subscribe { item ->
                    DownloadResultDialogFragment.newInstance(item).also { dialog ->
                        dialog.showDialog(supportFragmentManager, "RESULT_DIALOG_FRAGMENT")
                        // Confirming spends the code; isProcessing stays true until this dialog
                        // reports its dismissal.
                        dialog.download = {
                            startDownload(item)
                        }
                        dialog.dismissListener = {
                            isProcessing = false
                        }
                    }
                }
            result.connect()
        }
        // Called last, after the pipeline exists; whatever state it sets is replayed to the
        // surface callback whenever the surface appears.
        checkCameraPermission()
    }

    /**
     * Spends the serial code, then pushes the item onto BaseDownloadActivity.mediaStack and opens
     * the music screen if albumInfo is set, otherwise the movie screen if movieInfo is set; with
     * neither, it just finishes. Album info is checked first, so an item with both opens the music
     * screen.
     */
    @SuppressLint("CheckResult")
    private fun startDownload(item: DownloadMedia) {
        val loadingDialog = LoadingDialogFragment.newInstance()
        loadingDialog.showDialog(supportFragmentManager, loadingDialog.javaClass.name)
        AccountApi.spendSerialcode(item.mediaInfo.serialcode)
            .subscribe(
                {
                    if (item.mediaInfo.albumInfo != null) {
                        // Pushed before startActivity so the next screen can take the item from
                        // the shared stack.
                        BaseDownloadActivity.mediaStack.push(item)
                        startActivity(Intent(this, MusicDownloadActivity::class.java))
                        finish()
                    } else if (item.mediaInfo.movieInfo != null) {
                        BaseDownloadActivity.mediaStack.push(item)
                        startActivity(Intent(this, MovieDownloadActivity::class.java))
                        finish()
                    } else {
                        finish()
                    }
                },
                { error ->
                    loadingDialog.dismissDialog()
                    AlertDialogFragment().also { dialog1 ->
                        when {
                            // Two specific ApiException codes map to the used and expired
                            // messages; every other failure, including errors that are not
                            // ApiException, gets the generic HTTP message.
                            error is ApiException && error.code == WMLErrorCode.getSpecificErrorCodeSpendSerialcode() -> {
                                dialog1.message = R.string.qr_reader_error_serialcode_has_been_used
                            }
                            error is ApiException && error.code == WMLErrorCode.getSpecificErrorCodeExpiredSerialcode() -> {
                                dialog1.message = R.string.qr_reader_error_message_expired
                            } else -> {
                                dialog1.message = R.string.qr_reader_error_message_http
                            }
                        }
                        dialog1.okButton = R.string.ok
                        dialog1.showDialog(supportFragmentManager, AlertDialogFragment::class.java.name)
                        // Dismissing lets the next scanned or typed code through the gate.
                        dialog1.onDismissListener = {
                            isProcessing = false
                        }
                    }
                }
            )
    }

    /**
     * Scales the surface so the preview's short side lies along the frame width and its long side
     * along the frame height, taking the larger ratio so the frame is fully covered. Example: a
     * 640x480 preview in a 1080x1920 frame gives ratios 1080/480 = 2.25 and 1920/640 = 3.0; 3.0
     * wins, so the surface becomes 1440x1920, wider than the frame.
     */
    private fun initOptimizedPreviewLayout(source: CameraSource) {
        val previewSize = source.previewSize
        val width = previewSize.width
        val height = previewSize.height
        with(binding) {
            val scale = previewFrame.width.toFloat() / min(width, height).toFloat()
            val optimizeScale = max(scale, previewFrame.height.toFloat() / max(width, height).toFloat())
            val layoutParams = surfaceView.layoutParams
            layoutParams.width = (min(width, height) * optimizeScale).toInt()
            layoutParams.height = (max(width, height) * optimizeScale).toInt()
            surfaceView.layoutParams = layoutParams
        }
    }

    override fun getPermissionMessage(): String {
        return getString(R.string.permission_message_camera)
    }

    private fun checkCameraPermission() {
        // If already granted, ALLOWED is emitted at once; otherwise requestPermission runs with a
        // callback that emits DENIED, and ALLOWED can only come later from
        // onRequestPermissionsResult.
        if (hasPermission(this, PermissionType.CAMERA)) {
            permissionState.onNext(PermissionStatus.ALLOWED)
        } else {
            requestPermission(this, PermissionType.CAMERA, permissionRequestCode) {
                permissionState.onNext(PermissionStatus.DENIED)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // release frees the camera source for good, unlike stop in surfaceDestroyed, which leaves
        // it reusable for a new surface.
        cameraSource.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A single granted entry is enough for ALLOWED; an empty grantResults array matches
        // nothing and gives DENIED.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            permissionState.onNext(PermissionStatus.ALLOWED)
        } else {
            permissionState.onNext(PermissionStatus.DENIED)
        }
    }
}
