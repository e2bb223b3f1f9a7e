/*
 * Shows a looping preview of the raw video named by the incoming extra. On the button tap, it
 * saves that name to shared preferences and then asks the system live wallpaper picker to offer
 * VideoWallpaperService. The save must come first, because the service reads the name only when
 * its surface is created.
 */
package com.norlelor.iloveulivewallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.VideoView

/**
 * Plays the video chosen in the pager ("firstVideo") and sets it as the live wallpaper: the name is
 * saved under "selectedVideo" in "MyPrefs", where VideoWallpaperService reads it.
 */
class SetWallpaperActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_wallpaper)
        val video = intent.getStringExtra("firstVideo")

        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/raw/$video"))
        // Looping is set on the player handed to the prepared callback, because VideoView exposes
        // its MediaPlayer there.
        videoView.setOnPreparedListener { it.isLooping = true }
        videoView.start()

        findViewById<Button>(R.id.setWallpaperButton).setOnClickListener {
            // apply() updates the in-memory preferences at once, so the service can read the name
            // before the disk write finishes.
            getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("selectedVideo", video).apply()
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(this@SetWallpaperActivity, VideoWallpaperService::class.java)
                )
            }
            startActivity(intent)
        }
    }
}
