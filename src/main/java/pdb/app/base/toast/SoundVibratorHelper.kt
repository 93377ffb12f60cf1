/*
 * Plays short haptic feedback through one shared, lazily built instance that wraps the system
 * Vibrator. Companion functions forward to that instance: vibrateTick cancels any running
 * vibration and then plays a tick, and vibratePattern plays a timing array either as a waveform or
 * as one continuous one-shot.
 */
package pdb.app.base.toast

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import unnamed.AppContextProvider
import unnamed.Logger3

/**
 * 震动帮助类
 */
class SoundVibratorHelper private constructor(context: Context) {

    /**
     * The application context is kept so that the process-wide instance does not hold on to
     * whatever context, such as an Activity, it was created from.
     */
    private val appContext: Context = context.applicationContext

    private val vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    companion object {
        private val instance by lazy {
            SoundVibratorHelper(AppContextProvider.getContext())
        }

        /**
         * 预定义震动
         */
        fun vibrateTick() = instance.vibrateTick()

        /**
         * 自定义震动
         * @pattern Long：时长、暂停时长交替，要注意，第一个数字是静止状态的时长。每两个数字一组，类似这样<时长就是；暂停时长>。
         * @param pattern LongArray 震动方式
         */
        fun vibratePattern(pattern: LongArray, repeat: Int = -1, oneShot: Boolean = false) {
            instance.vibratePattern(pattern, repeat, oneShot)
        }

        /**
         * 取消震动
         */
        fun cancelVibration() = instance.vibrator.cancel()
    }

    /**
     * 是否重复震动
     * @param pattern LongArray 震动格式
     * @param repeat Int 重复，默认-1
     * @param oneShot Boolean 单次震动，默认false
     */
    fun vibratePattern(pattern: LongArray, repeat: Int = -1, oneShot: Boolean = false) {
        val effect = if (oneShot) {
            // One-shot mode ignores the on/off structure and vibrates continuously for the sum of
            // all entries. For example, [0, 100, 50, 100] gives a single 250 ms vibration.
            VibrationEffect.createOneShot(pattern.sum(), VibrationEffect.DEFAULT_AMPLITUDE)
        } else {
            VibrationEffect.createWaveform(pattern, repeat)
        }
        vibrator.vibrate(effect)
    }

    fun vibrateTick() {
        // 优先取消震动
        cancelVibration()

        val currentSdk = Build.VERSION.SDK_INT
        // createPredefined exists only from API 29, hence the version check. Any exception falls
        // back to the same 20 ms one-shot at amplitude 1, the weakest explicit level, and logs the
        // message.
        runCatching {
            if (currentSdk >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                )

            } else {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        20L,
                        1
                    )
                )

            }
        }.onFailure {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    20L,
                    1
                )
            )
            Logger3.warn(
                "SoundVibratorHelper",
                it.message ?: "vibrate by EFFECT_TICK error"
            )
        }
    }
}
