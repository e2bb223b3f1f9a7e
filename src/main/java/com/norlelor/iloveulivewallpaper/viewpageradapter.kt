/*
 * Shows six wallpaper previews in a RecyclerView and, on a tap, either opens SetWallpaperActivity
 * for the matching video or marks the tapped item as locked. onBindViewHolder sets the preview
 * from images, clears any locked look, reads a stored time string from private preferences and
 * installs a click listener that captures that string. On a tap, calculateTimeDifference compares
 * the stored time with getCurrentTimeFormatted, and the item's position chooses how many hours
 * must have passed; position 0 needs none. Both time helpers use the same minute-precision
 * pattern, so the stored value must have been written in that pattern for parsing to succeed.
 */
package com.norlelor.iloveulivewallpaper

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the host Context for preferences, toasts and starting the next screen; a successful tap
 * casts it to choosewallpaperActivity, so the adapter must be built with that activity and not
 * with an application context.
 */
class viewpageradapter(private val context: Context) :
    RecyclerView.Adapter<viewpageradapter.ViewHolder>() {

    /**
     * Name of the private preferences file that holds the time string; this adapter only reads it,
     * so whatever writes the value must use the same file name.
     */
    private val PREF_NAME = "MyPrefs"
    /**
     * Key of the stored time inside that file; the value must follow the yyyy-MM-dd HH:mm pattern
     * used by the helpers below.
     */
    private val KEY_TIME = "storedTime"

    /**
     * Preview drawables indexed by adapter position; their count is the item count, and the order
     * is not numeric, so position 0 shows videowall2.
     */
    private val images = intArrayOf(
        R.drawable.videowall2,
        R.drawable.videowall1,
        R.drawable.videowall3,
        R.drawable.videowall4,
        R.drawable.videowall5,
        R.drawable.videowall6
    )

    /**
     * Video names sent with the launch intent, parallel to images: the name at a position must
     * match the preview at the same index, and this array must be at least as long as images or
     * vediolist[position] throws.
     */
    private val vediolist = arrayOf(
        "video2",
        "video1",
        "video3",
        "video4",
        "video5",
        "video6"
    )

    /**
     * Inflates item_layout without attaching it to the parent, because the RecyclerView attaches
     * the holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position ranges from 0 to images.size - 1, so this lookup stays in bounds.
        holder.imageView.setImageResource(images[position])
        // A recycled view may still carry the locked state of an earlier tap. setOnClickListener
        // below makes it clickable again.
        holder.itemView.isEnabled = true
        holder.itemView.alpha = 1.0f
        // The preference is read at bind time and the listener keeps that snapshot, so a time
        // written after binding is only seen once the item is bound again.
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val storedTime = sharedPref.getString(KEY_TIME, "")

        // When the stored string is missing or empty, the listener does nothing at all, not even
        // for position 0, and no toast is shown.
        holder.itemView.setOnClickListener {
            if (storedTime != null && storedTime.isNotEmpty()) {
                // Whole hours elapsed, truncated: 11 hours 59 minutes gives 43,140,000 ms /
                // 3,600,000 = 11, so position 1 stays locked until a full 12 hours have passed. A
                // stored time in the future gives zero or a negative value and keeps every
                // position after the first locked.
                val timeDiffHours = calculateTimeDifference(storedTime, getCurrentTimeFormatted())
                // Each item unlocks after a further 12 hours since the stored time
                when (position) {
                    // Position 0 opens on any tap once a time is stored; no threshold is checked.
                    0 ->{
                        holder.itemView.isEnabled = true
                        holder.itemView.alpha = 1.0f
                        // The intent carries the video name and the position; the no-animation
                        // flag suppresses the transition into the next screen.
                        val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            putExtra("firstVideo", vediolist[position])
                            putExtra("position", position)
                        }
                        // The picker is finished right after the new activity starts, so going
                        // back does not return here; if the context is not a
                        // choosewallpaperActivity, the cast throws after startActivity has already
                        // run.
                        context.startActivity(intent)
                        (context as choosewallpaperActivity).finish()
                    }

                    1 -> {
                        // Twelve hours for position 1; each later case adds twelve, so position 5,
                        // the last one images provides, needs 60.
                        if (timeDiffHours >= 12) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            // The locked look and the disabled state are applied to the tapped
                            // view only when it is tapped. Binding clears them again.
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            holder.itemView.isClickable = false
                            // The toast states the hours required for this position, not the time
                            // that is left.
                            Toast.makeText(
                                context,
                                "Unlocked After 12 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    2 -> {
                        // Position 2 needs 24 whole hours, so at 23 hours 59 minutes the truncated
                        // value of 23 still locks it.
                        if (timeDiffHours >= 24) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.isClickable = false
                            holder.itemView.alpha = 0.5f
                            Toast.makeText(
                                context,
                                "Unlocked After 24 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    3 -> {
                        // Position 3 needs 36 whole hours since the stored time.
                        if (timeDiffHours >= 36) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            holder.itemView.isClickable = false
                            Toast.makeText(
                                context,
                                "Unlocked After 36 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    4 -> {
                        // Position 4 needs 48 whole hours since the stored time.
                        if (timeDiffHours >= 48) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            holder.itemView.isClickable = false
                            Toast.makeText(
                                context,
                                "Unlocked After 48 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    5 -> {
                        // Position 5 needs 60 whole hours, the largest threshold among the items
                        // that images provides.
                        if (timeDiffHours >= 60) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            holder.itemView.isClickable = false
                            Toast.makeText(
                                context,
                                "Unlocked After 60 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    6 -> {
                        if (timeDiffHours >= 72) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            holder.itemView.isClickable = false
                            Toast.makeText(
                                context,
                                "Unlocked After 72 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    7 -> {
                        if (timeDiffHours >= 84) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            Toast.makeText(
                                context,
                                "Unlocked After 84 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    8 -> {
                        if (timeDiffHours >= 96) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            Toast.makeText(
                                context,
                                "Unlocked After 96 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    9 -> {
                        if (timeDiffHours >= 108) {
                            holder.itemView.isEnabled = true
                            holder.itemView.alpha = 1.0f
                            val intent = Intent(context, SetWallpaperActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                putExtra("firstVideo", vediolist[position])
                                putExtra("position", position)
                            }
                            context.startActivity(intent)
                            (context as choosewallpaperActivity).finish()
                        } else {
                            holder.itemView.isEnabled = false
                            holder.itemView.alpha = 0.5f
                            Toast.makeText(
                                context,
                                "Unlocked After 108 Hours !!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    else -> {
                        holder.itemView.isEnabled = false
                        holder.itemView.alpha = 0.5f
                        holder.itemView.isClickable = false
                    }
                }
            }
        }
    }

    /**
     * The count comes from images alone, so adding a video means extending images and vediolist
     * together and making sure the click listener has a threshold case for the new position.
     */
    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Formats the current time in the default time zone and locale at minute precision, dropping
     * seconds, so calculateTimeDifference can parse it back with the same pattern.
     */
    private fun getCurrentTimeFormatted(): String {
        val currentDate = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(currentDate)
    }


    /**
     * Parses both strings with one pattern and returns end minus start in whole hours; a string
     * that does not match the pattern makes parse throw a ParseException, which is not caught
     * here, and a start later than the end gives a negative result.
     */
    private fun calculateTimeDifference(startDate: String, endDate: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val start = sdf.parse(startDate)
        val end = sdf.parse(endDate)
        // Both Date values are epoch milliseconds, so the difference does not depend on the time
        // zone used, as long as both strings were formatted in the same zone.
        val differenceInMillis = end.time - start.time
        // 1000 * 60 * 60 is 3,600,000 ms per hour; it fits in an Int and is widened to Long for
        // the division, which truncates toward zero, so minus 30 minutes gives 0.
        return differenceInMillis / (1000 * 60 * 60)
    }

    /**
     * Looks up the preview ImageView once per inflated view, so binding does not search the view
     * hierarchy again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.viewpaperitemimage)
    }
}
