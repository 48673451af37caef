/*
 * Stand-in for Play Services' OSS licences screen (play-services-oss-licenses is not served): lists
 * the licences of the libraries the build uses, read from the asset oss_licenses.txt, under the
 * title passed as the extra "title".
 */
package com.google.android.gms.oss.licenses

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView

class OssLicensesMenuActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("title")?.let { title = it }
        val text = TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = assets.open("oss_licenses.txt").bufferedReader().use { it.readText() }
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }
}
