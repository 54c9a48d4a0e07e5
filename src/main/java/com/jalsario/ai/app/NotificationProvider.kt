/*
 * Posts app notifications on two fixed channels, news/updates and daily reminders, from one
 * process-wide instance. createNotificationChannels must register both channels before
 * showNotification uses them. showNotification checks the channel and the permission, then, in a
 * coroutine, downloads an optional image off the main thread, picks a picture or text style, adds
 * sound and vibration only in daytime, and derives the notification id from the content.
 */
package com.jalsario.ai.app

import android.Manifest
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.arcsoft.perfect365.common.AppScope
import com.bumptech.glide.Glide
import com.jalsario.ai.R
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationProvider(val application: Application) {

    data class ChannelInfo(
        val channelId: String,
        val channelName: String,
        val channelDesc: String?
    )

    private val defaultChannel = ChannelInfo(
        channelId = "default_channel",
        channelName = "News and updates",
        channelDesc = "Get News and updates message on your preferences"
    )

    private val reminderChannel = ChannelInfo(
        channelId = "reminder_channel",
        channelName = "Daily Reminder",
        channelDesc = null
    )

    companion object {
        /**
         * Double-checked locking: concurrent first calls build one instance, and later reads skip
         * the lock. Only the first caller's application is kept; later arguments are ignored.
         */
        @Volatile
        private var INSTANCE: NotificationProvider? = null

        fun getInstance(application: Application): NotificationProvider {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NotificationProvider(application).also { INSTANCE = it }
            }
        }
    }

    fun createNotificationChannels() {

        val defaultImportance = NotificationManager.IMPORTANCE_DEFAULT
        val defaultChannel = NotificationChannel(defaultChannel.channelId, defaultChannel.channelName, defaultImportance).apply {
            enableLights(false)  // 关闭闪灯
            lockscreenVisibility = NotificationCompat.VISIBILITY_SECRET
            lightColor = Color.GREEN
            setShowBadge(true) // 设置应用程序图标右上角小亮点
            description = defaultChannel.channelDesc
        }

        // High importance lets reminders appear as heads-up notifications; both channels use
        // VISIBILITY_SECRET, which hides them on a secure lock screen.
        val reminderImportance = NotificationManager.IMPORTANCE_HIGH
        val reminderChannel = NotificationChannel(reminderChannel.channelId, reminderChannel.channelName, reminderImportance).apply {
            enableLights(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_SECRET
            lightColor = Color.GREEN
            setShowBadge(true) // 设置应用程序图标右上角小亮点
            description = reminderChannel.channelDesc
        }

        // Android keeps an existing channel's importance and behaviour, so edits above reach only
        // devices where the channel has not been created yet.
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannels(listOf(defaultChannel, reminderChannel))
    }

    fun showNotification(
        channelId: String?,
        title: String?,
        content: String?,
        imageUrl: String?,
        pendingIntent: PendingIntent?
    ) {
        // Unknown or null ids return silently without posting, as a missing permission does below.
        if (channelId != defaultChannel.channelId && channelId != reminderChannel.channelId) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        AppScope.launch {

            // Glide's submit().get() blocks, so it runs on the IO dispatcher; any load failure,
            // including a bad URL, yields null, and the notification falls back to text.
            val bitmap: Bitmap? = withContext(Dispatchers.IO) {
                if (imageUrl != null) {
                    try {
                        Glide.with(application)
                            .asBitmap()
                            .load(imageUrl)
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        null
                    }
                } else null
            }

            // Without an image, big text shows the full content when expanded; with one, the
            // picture fills the expanded view and bigLargeIcon(null) hides the large icon there,
            // while setLargeIcon below still shows it collapsed.
            val style: NotificationCompat.Style = if (bitmap == null) {
                NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title)
            } else {
                NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?)
            }

            var builder = NotificationCompat.Builder(application, channelId)
                .setSmallIcon(R.drawable.ic_notification_small_icon) //设置通知小ICON
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true) //设置通知被点击一次是否被自动移除
                .setStyle(style)
                .setLargeIcon(bitmap) // 通知大代码区域的图片
                .setContentIntent(pendingIntent) // 点击后的意图
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) /* 设置通知优先级 */
                .setColor(0xff9583fb.toInt())

            //早8点前和晚8点后省略声音和震动提醒
            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // The hour comes from the device's default time zone: 7:59 gives hour 7 and posts
            // silently, 19:59 gives 19 and rings, and 20:00 gives 20 and is silent again.
            if (8 <= currentHour && currentHour < 20) {
                builder = builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE) /* 设置使用系统默认声音和震动 */
            }

            // The same channel, title, content and image URL give the same id, so a repeat
            // replaces the shown notification instead of stacking a second one.
            val notificationId = hashOf(channelId, title, content, imageUrl)
            NotificationManagerCompat.from(application).notify(notificationId, builder.build())
        }
    }

    // 由通知内容生成通知ID
    private fun hashOf(vararg args: String?): Int {
        var hash = 1
        for (arg in args) {
            // Int math wraps silently on overflow. Example: hashOf("a") is 1*13 + 97 = 110; nulls
            // add 0, so hashOf(null, null) is 13*13 = 169. Argument order changes the result.
            hash = hash * 13 + (arg?.hashCode() ?: 0)
        }
        return hash
    }
}
