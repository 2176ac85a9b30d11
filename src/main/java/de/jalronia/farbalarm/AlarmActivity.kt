package de.jalronia.farbalarm

import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * The ringing alarm: the whole screen in its colour with its label; a tap ends it.
 */
class AlarmActivity : ComponentActivity() {
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1)
        val alarm = AlarmStorage.loadAlarms(this).find { it.id == alarmId } ?: return finish()

        val sound = alarm.ringtoneUri?.let(Uri::parse) ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        ringtone = RingtoneManager.getRingtone(this, sound)?.apply { play() }
        if (alarm.vibrate) {
            vibrator = getSystemService(Vibrator::class.java)?.apply {
                vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 800), 0))
            }
        }

        val background = Color(alarm.colorArgb)
        setContent {
            Box(
                Modifier.fillMaxSize().background(background).clickable { finish() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = alarm.label.ifBlank { formatTime(alarm.hour, alarm.minute) },
                    color = if (background.luminance() > 0.5f) Color.Black else Color.White,
                    style = MaterialTheme.typography.displayMedium
                )
            }
        }
    }

    override fun onDestroy() {
        ringtone?.stop()
        vibrator?.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ALARM_ID = "alarmId"

        fun intent(context: Context, alarmId: Int): Intent =
            Intent(context, AlarmActivity::class.java)
                .putExtra(EXTRA_ALARM_ID, alarmId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
