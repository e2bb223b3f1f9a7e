/*
 * Each engine owns one MediaPlayer that lives only while its surface exists. The player is built,
 * bound to the surface and started when the surface appears, then released and cleared when it
 * goes. The name is read from preferences on every surface creation, so a newly saved video shows
 * from the next surface onward.
 */
package com.norlelor.iloveulivewallpaper

import android.media.MediaPlayer
import android.net.Uri
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

/**
 * The live wallpaper: plays, looped and muted, the video saved by SetWallpaperActivity (the first
 * preview's, video2, until one is saved).
 */
class VideoWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        private var mediaPlayer: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val video = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("selectedVideo", "video2")
            mediaPlayer = MediaPlayer().apply {
                setDataSource(
                    this@VideoWallpaperService,
                    Uri.parse("android.resource://$packageName/raw/$video")
                )
                setSurface(holder.surface)
                isLooping = true
                setVolume(0f, 0f)
                // Synchronous prepare() blocks until the resource is ready, so start() can follow
                // at once.
                prepare()
                start()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            mediaPlayer?.release()
            mediaPlayer = null
            super.onSurfaceDestroyed(holder)
        }
    }
}
