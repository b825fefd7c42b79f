/*
 * Shows a string passed in the intent as a QR code. onCreate sets the text and, when the string is
 * not empty, encodes it with ZXing into a bit matrix and paints that into an ARGB bitmap.
 * onPostCreate then sets the title bar.
 */
package com.qd.ui.jhactivity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity

/** Shows the extra "code" as a QR image (code_iv) and as text (code_tv). */
class CodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code)

        val code = intent.getStringExtra("code") ?: ""
        findViewById<TextView>(R.id.code_tv).text = code
        // ZXing refuses empty contents, so an empty code shows no image.
        if (code.isNotEmpty()) {
            findViewById<ImageView>(R.id.code_iv).setImageBitmap(createQrBitmap(code, 600))
        }
    }

    private fun createQrBitmap(text: String, size: Int): Bitmap {
        // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps a thin quiet zone around
        // the modules.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // Width and height are read back from the matrix rather than taken from size.
        val width = matrix.width
        val height = matrix.height
        // Pixels are filled row by row: index i maps to x = i % width and y = i / width. With
        // width 600, index 601 is x 1, y 1.
        val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("二维码")
    }
}
