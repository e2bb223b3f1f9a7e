/*
 * On every launch, records the first-launch time only if none is stored, then shows the pager with
 * a viewpageradapter given this activity.
 */
package com.norlelor.iloveulivewallpaper

import android.app.Activity
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The launcher screen: a pager of the six previews. The first launch stores the time from which
 * viewpageradapter counts the hours that unlock them.
 */
class choosewallpaperActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getSharedPreferences("MyPrefs", MODE_PRIVATE)
        if (!sharedPref.contains("storedTime")) {
            // The time has minute precision, for example 2020-01-01 00:00, and the contains()
            // check keeps later launches from moving it.
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
            sharedPref.edit().putString("storedTime", now).apply()
        }
        setContentView(R.layout.activity_choosewallpaper)
        findViewById<ViewPager2>(R.id.viewpager).adapter = viewpageradapter(this)
    }
}
