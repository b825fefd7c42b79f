/*
 * Shows the camera preview on a SurfaceView and decodes each preview frame with a ZXing
 * QRCodeReader until one holds a QR code, then returns its text. The camera is opened in onResume
 * and released in onPause and onDestroy, while the surface arrives through the holder callback.
 * The preview starts from whichever of openCamera and surfaceCreated runs second. A decoded frame
 * releases the camera before the activity finishes, so later frames report no second result.
 */
package com.qd.qrcode

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.youth.xframe.widget.XToast

/**
 * Scans a QR code from the camera preview frames and returns result_type 1 with result_data; when the
 * camera cannot be opened, result_type 2. Back leaves it with RESULT_CANCELED.
 */
@Suppress("DEPRECATION")
class CustomCaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null whenever no camera is held; onPreviewFrame and startPreview rely on this to do nothing
     * after a release.
     */
    var camera: Camera? = null
        private set
    private var surfaceHolder: SurfaceHolder? = null
    private val reader = QRCodeReader()

    companion object {
        const val KEY_THEME = "theme"

        // A themeResId of 0 keeps the activity's own theme, because onCreate applies only non-zero
        // values.
        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int, themeResId: Int) {
            val intent = Intent(fragment.activity, CustomCaptureActivity::class.java)
            intent.putExtra(KEY_THEME, themeResId)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(KEY_THEME, 0)
        // setTheme comes before super.onCreate and setContentView so that the views are built with
        // it.
        if (theme != 0) {
            setTheme(theme)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_capture)
        // The holder reports surface creation and destruction to this activity, which stores the
        // holder for openCamera.
        findViewById<SurfaceView>(R.id.surface_view).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun onPause() {
        releaseCamera()
        super.onPause()
    }

    override fun onDestroy() {
        releaseCamera()
        super.onDestroy()
    }

    private fun openCamera() {
        if (camera != null) return
        val opened = try {
            // Camera.open() returns null when the device has no back-facing camera and throws when
            // the camera cannot be connected; both cases end in the result_type 2 branch.
            Camera.open()
        } catch (e: Exception) {
            null
        }
        if (opened == null) {
            XToast.error("无法打开相机")
            // RESULT_OK with result_type 2 tells the caller that scanning never started, unlike
            // back, which leaves RESULT_CANCELED.
            setResult(RESULT_OK, Intent().putExtra("result_type", 2))
            finish()
            return
        }
        camera = opened
        // Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the
        // sensor's orientation.
        opened.setDisplayOrientation(90)
        // Frames keep arriving one after another, which is why onPreviewFrame releases the camera
        // once a code is read.
        opened.setPreviewCallback(this)
        surfaceHolder?.let { startPreview(it) }
    }

    private fun startPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            XToast.error("无法打开相机")
        }
    }

    private fun releaseCamera() {
        // Clearing the callback first stops further frames; each call does nothing when no camera
        // is held, so onPause and onDestroy can both call this.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        // Starts the preview only if openCamera has already run; otherwise openCamera starts it
        // later through surfaceHolder.
        if (camera != null) {
            startPreview(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Dropping the holder keeps openCamera from using a destroyed surface on the next resume.
        surfaceHolder = null
    }

    /** An NV21 frame: its luminance plane is decoded; a frame without a readable code is skipped. */
    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        val current = camera ?: return
        if (data == null) return
        // Decodes the full frame at the current preview size: with a 640x480 preview, the first
        // 307200 bytes, the NV21 Y plane, form the luminance image.
        val size = current.parameters.previewSize
        val text = try {
            val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: Exception) {
            null
        } finally {
            // Clears the reader's state from this frame before the next one, whether decoding
            // worked or not.
            reader.reset()
        }
        if (text == null) return
        // Released before finish so that the still-running preview cannot deliver a second decoded
        // frame.
        releaseCamera()
        val intent = Intent()
        intent.putExtra("result_type", 1)
        intent.putExtra("result_data", text)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, by which time setContentView has created mTitleBar.
        mTitleBar.setTitleName("扫一扫")
    }
}
