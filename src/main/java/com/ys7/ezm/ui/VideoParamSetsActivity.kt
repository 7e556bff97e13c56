/*
 * Lets the user edit the frame rates and bitrates of the main, sub and share streams, then writes
 * them back through AppSettings. initData loads the stored VideoParam into six text fields and
 * wires the OK button to saveParams. saveParams checks every field first, then copies the values
 * into the same object and saves it.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.pellalio.vcs.AppSettings
import com.ys7.ezm.R
import com.ys7.ezm.entity.VideoParam
import com.ys7.ezm.ui.base.YsBaseActivity

class VideoParamSetsActivity : YsBaseActivity() {

    /**
     * Loaded once in initData and reused by saveParams, so saving changes and stores the very
     * object that AppSettings returned.
     */
    private var param: VideoParam? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoParamSetsActivity::class.java))
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_video_param_sets
    }

    override fun initView() {

    }

    override fun initData() {
        param = AppSettings.getVideoParam()
        // If getVideoParam gives null, the safe call yields null and toString puts the text null
        // in the field, which fails the numeric check in saveParams until the user edits it.
        findViewById<EditText>(R.id.fpsMain).setText(param?.fpsMain.toString())
        findViewById<EditText>(R.id.fpsSub).setText(param?.fpsSub.toString())
        findViewById<EditText>(R.id.fpsShare).setText(param?.fpsShare.toString())

        findViewById<EditText>(R.id.bitrateMain).setText(param?.bitrateMain.toString())
        findViewById<EditText>(R.id.bitrateSub).setText(param?.bitrateSub.toString())
        findViewById<EditText>(R.id.bitrateShare).setText(param?.bitrateShare.toString())

        findViewById<Button>(R.id.btnOk).setOnClickListener {
            saveParams(it)
        }
    }

    private fun saveParams(view: View) {
        // Empty or non-numeric text in any field saves nothing and leaves param unchanged.
        if (listOf(R.id.fpsMain, R.id.fpsSub, R.id.fpsShare, R.id.bitrateMain, R.id.bitrateSub, R.id.bitrateShare)
                .any { findViewById<EditText>(it).text.toString().toIntOrNull() == null }) return
        // The check above has already proven that every field parses, so toInt cannot throw here.
        // When param is null, each assignment is skipped and setVideoParam receives null.
        param?.fpsMain = findViewById<EditText>(R.id.fpsMain).text.toString().toInt()
        param?.fpsSub = findViewById<EditText>(R.id.fpsSub).text.toString().toInt()
        param?.fpsShare = findViewById<EditText>(R.id.fpsShare).text.toString().toInt()

        param?.bitrateMain = findViewById<EditText>(R.id.bitrateMain).text.toString().toInt()
        param?.bitrateSub = findViewById<EditText>(R.id.bitrateSub).text.toString().toInt()
        param?.bitrateShare = findViewById<EditText>(R.id.bitrateShare).text.toString().toInt()

        // Saves the whole object and then confirms with a toast. Nothing here closes the screen.
        AppSettings.setVideoParam(param)
        showToast("保存成功")
    }
}
