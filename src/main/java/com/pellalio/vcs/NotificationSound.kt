/*
 * Plays the incoming-call ringtone and vibration and stops them again, with all state kept in the
 * companion object so every caller shares one Ringtone and one Vibrator. playIncomingSound decides
 * whether to ring at all and then hands off to playLocalRingtone. playLocalRingtone creates both
 * objects on first use, starts them only if the ringtone is not already playing, and posts one
 * stop Runnable sixty seconds out. stopPlaying stops both and removes that same Runnable, so
 * calling it early cancels the pending timeout.
 */
package com.pellalio.vcs

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK

class NotificationSound {

    companion object SoundHelper {
        private var ringtone: Ringtone? = null
        private var vibrator: Vibrator? = null

        fun getRingtoneUri(): Uri {
            // Builds an android.resource URI from the app package name and the raw resource id, so
            // the ringtone plays the bundled sound file.
            return Uri.parse("android.resource://" + EzmSDK.getContext().packageName + "/" + R.raw.ezm_mediacall_music)
        }

        fun playIncomingSound() {
            // This check comes first: when it returns true, the channel check below is skipped and
            // the local ringtone always plays.
            if (MeetingCopyUtil.shouldPlayLocalRingtone()) {
                playLocalRingtone()
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = EzmSDK.getEzmListener().requestCallChannel()
                // A null channel is looked up by an empty id; when the sound is bound to the
                // channel, this method only logs and plays nothing locally.
                val isBindToRing = VoiceChannelHelper.isSoundBoundToChannel(EzmSDK.getContext(), channel?.id ?: "")
                if (!isBindToRing) {
                    playLocalRingtone()
                } else {
                    Logger.d("NotificationSoundUtil===return,铃声与通道绑定")
                }
            } else {
                playLocalRingtone()
            }
        }

        fun startRinging() {
            playLocalRingtone()
        }

        private fun playLocalRingtone() {
            val audioManager = EzmSDK.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            Logger.d("NotificationSoundUtil===playVoiceLocal[响铃]===ringerMode:${audioManager?.ringerMode}")
            // Created once and reused; from P on, looping keeps it ringing until stopPlaying or the
            // 60-second timer.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(EzmSDK.getContext(), getRingtoneUri())
                ringtone?.audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone?.isLooping = true
                }
            }

            // Comparing with false also skips the block when ringtone is still null. A second call
            // while ringing neither restarts playback nor posts another timer, so the 60-second
            // limit counts from the first start.
            if (ringtone?.isPlaying == false) {
                ringtone?.play()

                if (vibrator == null) {
                    vibrator = EzmSDK.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                }

                // 除了静音，其他模式都需要震动
                if (audioManager?.ringerMode != AudioManager.RINGER_MODE_SILENT && vibrator != null) {
                    if (vibrator!!.hasVibrator()) {
                        Logger.d("NotificationSoundUtil===vibrate[震动]")
                        // Waveform timings alternate off and on, starting with off: wait 1000 ms,
                        // vibrate 1000 ms, then again. Repeat index 0 loops the whole 4000 ms
                        // cycle until cancel.
                        val pattern = longArrayOf(1000, 1000, 1000, 1000)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator?.vibrate(
                                VibrationEffect.createWaveform(pattern, 0),
                                AudioAttributes.Builder()
                                    .setFlags(4)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build()
                            )
                        } else {
                            vibrator?.vibrate(pattern, 0)
                        }
                    } else {
                        Logger.d("NotificationSoundUtil===vibrator.hasVibrator()==false")
                    }
                }

                // 最长振落响 60秒就停止
                val tm: Long = 60 * 1000
                // 60 * 1000 = 60000 ms; getStopTask always returns the same Runnable, which lets
                // stopPlaying remove this exact posting.
                EzmSDK.getEzmHandler().postDelayed(getStopTask(), tm)
            }
        }

        fun stopPlaying() {
            Logger.d("NotificationSoundUtil===stopPlay[停止响铃和震动]")
            ringtone?.stop()
            vibrator?.cancel()
            EzmSDK.getEzmHandler().removeCallbacks(getStopTask())
        }

        fun getStopTask(): Runnable {
            return stopTask
        }

        private val stopTask = Runnable {
            stopPlaying()
        }
    }
}
