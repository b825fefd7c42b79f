/*
 * Form for publishing a cargo source. A tap on submit gathers five trimmed fields into a BizOpt
 * map and rejects the form if any is empty. It then adds the session keys and posts the map off
 * the main thread. A successful reply shows a toast and closes the screen, which lets
 * SourceFragment reload when it resumes.
 */
package com.qd.ui.jhconsignoractivity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.metalab.asyncawait.async
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.Utils
import com.qd.ui.overwrite.OnMultiClickListener
import com.youth.xframe.widget.XToast

/** Publishing a cargo source (BizOpt "publishSource"); extra "type" is 1 from its only caller. */
class JhPublishedSourcesActivity : BaseActivity() {
    /**
     * Read from the extra in onCreate, 1 when absent; submit does not send it.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_published_sources)
        type = intent.getIntExtra("type", 1)

        findViewById<TextView>(R.id.submit_tv).setOnClickListener(object : OnMultiClickListener(800) {
            override fun onMultiClick(v: View) {
                submit()
            }
        })
    }

    private fun fieldText(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun submit() {
        val map = mutableMapOf<String, Any>()
        map["type"] = "publishSource"
        map["from"] = fieldText(R.id.from_et)
        map["to"] = fieldText(R.id.to_et)
        map["cargo"] = fieldText(R.id.cargo_et)
        map["weight"] = fieldText(R.id.weight_et)
        map["freight"] = fieldText(R.id.freight_et)
        // Checked before the session keys are added, so only "type" and the five form fields
        // count. A field holding only spaces is empty after trim.
        if (map.values.any { it.toString().isEmpty() }) {
            XToast.warning("信息不完整，无法提交")
            return
        }
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        showMessage("提交中")
        async {
            val str = await { httpWork.BizOpt(map) }
            // Hidden before the reply is judged, so the loading message goes away on failure too.
            hideLoadingView()
            // Utils.loadResult decides success from the reply string. On failure the screen stays
            // open with the entered values.
            if (Utils.loadResult(this@JhPublishedSourcesActivity, str, false)) {
                XToast.success("发布成功")
                finish()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("发布货源")
    }
}
