/*
 * Robolectric tests drive the app end to end: the chooser launched through the manifest's launcher
 * entry, its pager pages, the set-wallpaper screen and the wallpaper engine. All of them share the
 * test application's real "MyPrefs" preferences, so tests set or check storedTime and
 * selectedVideo there. Helpers launch the chooser and fetch a laid-out page view, and tests then
 * click views and inspect started intents, toasts and shadow media players.
 */
package com.norlelor.iloveulivewallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WallpaperAppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE)

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER entry. */
    private fun launch(): choosewallpaperActivity {
        // Resolving the class from the launch intent checks that the manifest makes
        // choosewallpaperActivity the launcher; otherwise the final cast fails.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through creation to resumed, so onCreate has already stored
        // storedTime.
        return Robolectric.buildActivity(activityClass, intent).setup().get() as choosewallpaperActivity
    }

    private fun page(activity: choosewallpaperActivity, position: Int): View {
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        // The jump is made without animation, and idling the main looper lets the pager lay out
        // the page before its holder is looked up.
        pager.setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        // ViewPager2 keeps its pages in a RecyclerView as its first child; if the page was not
        // laid out, the holder is null and !! throws.
        val recycler = pager.getChildAt(0) as RecyclerView
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Builds the same URI form that the app code builds from a raw resource name.
     */
    private fun rawVideo(name: String) = Uri.parse("android.resource://${app.packageName}/raw/$name")

    @Test
    fun startStoresFirstLaunchTimeAndShowsSixPreviewsInOrder() {
        val activity = launch()
        assertTrue(prefs.getString("storedTime", "")!!.matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d""")))
        // A second launch must leave an already stored time untouched.
        prefs.edit().putString("storedTime", "2020-01-01 00:00").commit()
        launch()
        assertEquals("2020-01-01 00:00", prefs.getString("storedTime", ""))

        // Position 0 shows videowall2, matching video2 as the first preview's video.
        val expected = listOf(
            R.drawable.videowall2, R.drawable.videowall1, R.drawable.videowall3,
            R.drawable.videowall4, R.drawable.videowall5, R.drawable.videowall6
        )
        val shown = expected.indices.map {
            // Each page must be an ImageView, and createdFromResId tells which drawable it was
            // loaded from.
            shadowOf((page(activity, it) as ImageView).drawable).createdFromResId
        }
        assertEquals(expected, shown)
    }

    @Test
    fun tapOnFirstPreviewOpensItsVideoAndFinishesChooser() {
        val activity = launch()
        // Position 0 is never locked: the click starts SetWallpaperActivity with video2 and
        // position 0, and the chooser finishes.
        page(activity, 0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SetWallpaperActivity::class.java.name, started.component!!.className)
        assertEquals("video2", started.getStringExtra("firstVideo"))
        assertEquals(0, started.getIntExtra("position", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterPreviewStaysLockedUntilItsHoursHavePassed() {
        val locked = launch()
        val second = page(locked, 1)
        second.performClick()
        // Position 1 needs 12 hours since storedTime, and this launch has just stored the current
        // time, so the click only toasts and dims the view to half alpha.
        assertEquals("Unlocked After 12 Hours !!", ShadowToast.getTextOfLatestToast())
        assertEquals(0.5f, second.alpha)
        assertNull(shadowOf(locked).nextStartedActivity)
        // Paging on hands the tapped view to a later preview, which must not stay locked.
        assertTrue((2..5).map { page(locked, it) }.all { it.isEnabled && it.alpha == 1.0f })

        // Truncating to the minute only makes the stored time earlier, so at least 12 hours count
        // as passed and the new launch opens video1.
        val twelveHoursAgo = Date(Date().time - 12 * 60 * 60 * 1000L)
        prefs.edit()
            .putString("storedTime", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(twelveHoursAgo))
            .commit()
        val unlocked = launch()
        page(unlocked, 1).performClick()
        assertEquals("video1", shadowOf(unlocked).nextStartedActivity.getStringExtra("firstVideo"))
    }

    @Test
    fun setWallpaperScreenPlaysChosenVideoAndOpensLiveWallpaperChooser() {
        // Built directly rather than through the chooser, carrying only the extra the activity
        // reads.
        val intent = Intent(app, SetWallpaperActivity::class.java).putExtra("firstVideo", "video3")
        val activity = Robolectric.buildActivity(SetWallpaperActivity::class.java, intent).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertEquals(rawVideo("video3").toString(), video.videoURIString)
        // START shows the view was started without waiting for preparation.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        val player = MediaPlayer()
        // The stored prepared listener is invoked by hand with a fresh player to show that it
        // turns looping on.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)

        activity.findViewById<Button>(R.id.setWallpaperButton).performClick()
        assertEquals("video3", prefs.getString("selectedVideo", null))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
        assertEquals(
            ComponentName(app, VideoWallpaperService::class.java),
            started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        )
    }

    @Test
    fun wallpaperEnginePlaysSavedVideoOrFirstPreviewsLoopedAndReleasesIt() {
        val players = mutableListOf<MediaPlayer>()
        // The create listener collects every MediaPlayer built, so players.last() is the engine's
        // newest player.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        for (name in listOf("video2", "video4")) {
            // ShadowMediaPlayer needs media info registered for a source before prepare()
            // succeeds; 1000 is the duration in milliseconds and 0 the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, rawVideo(name)), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        // One engine is reused for both surface cycles.
        val engine = Robolectric.setupService(VideoWallpaperService::class.java).onCreateEngine()

        // With nothing saved under selectedVideo, the engine falls back to video2.
        engine.onSurfaceCreated(engine.surfaceHolder)
        val first = Shadow.extract<ShadowMediaPlayer>(players.last())
        assertEquals(DataSource.toDataSource(app, rawVideo("video2")), first.dataSource)
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        // END shows that release() ran when the surface was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, first.state)

        val intent = Intent(app, SetWallpaperActivity::class.java).putExtra("firstVideo", "video4")
        // The real button click, not a direct preference write, is what makes the next player use
        // video4.
        Robolectric.buildActivity(SetWallpaperActivity::class.java, intent).setup().get()
            .findViewById<Button>(R.id.setWallpaperButton).performClick()
        engine.onSurfaceCreated(engine.surfaceHolder)
        val chosen = Shadow.extract<ShadowMediaPlayer>(players.last())
        assertEquals(DataSource.toDataSource(app, rawVideo("video4")), chosen.dataSource)
        // STARTED shows that both prepare() and start() succeeded on the registered video4 source.
        assertEquals(ShadowMediaPlayer.State.STARTED, chosen.state)
        assertTrue(players.last().isLooping)
    }
}
