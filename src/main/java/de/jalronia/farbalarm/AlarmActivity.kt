package de.jalronia.farbalarm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.widget.TextView

class AlarmActivity : Activity() {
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
        setContentView(TextView(this).apply {
            text = alarm.label.ifBlank { formatTime(alarm.hour, alarm.minute) }
            textSize = 48f
            gravity = Gravity.CENTER
            setBackgroundColor(alarm.colorArgb)
            setTextColor(if (Color.luminance(alarm.colorArgb) > 0.5f) Color.BLACK else Color.WHITE)
            setOnClickListener { finish() }
        })
    }

    override fun onDestroy() {
        ringtone?.stop()
        vibrator?.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ALARM_ID = "alarmId"

        fun intent(context: Context, alarmId: Int): Intent = Intent(context, AlarmActivity::class.java)
            .putExtra(EXTRA_ALARM_ID, alarmId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
