/*
 * Checks whether audio recording really works by opening a mono, 16-bit, 44100 Hz AudioRecord,
 * starting it and reading one buffer, and it treats a positive read count as permission. One
 * shared inner instance caches the answer, and its synchronized test() makes concurrent first
 * callers share a single probe. That instance listens for foreground-change notifications on the
 * main thread, and after a negative result such a notification clears the cache so the next call
 * probes again. Recorders are stopped and released through YYTaskExecutor.execute, so the check
 * does not wait for teardown.
 */
package com.yy.appbase.permission.checker

import android.annotation.TargetApi
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build

import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef

class RecordAudioTest : PermissionTest {

    /**
     * Delegates to the companion's single inner instance, so every RecordAudioTest shares one
     * cached result.
     */
    override fun test(): Boolean = sTestInner.test()

    @TargetApi(Build.VERSION_CODES.M)
    private class RecordAudioTestInner : PermissionTest, INotify {

        // Once true, test() returns mHasAudioPer without opening a recorder; only notify() sets it
        // back to false.
        private var mHasTested = false
        private var mHasAudioPer = false

        init {
            // Registration has to run on the main thread, so from any other thread it is posted
            // and takes effect only when that Runnable runs.
            if (YYTaskExecutor.isMainThread()) NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this)
            else YYTaskExecutor.postToMainThread(Runnable {
                NotificationCenter.getGlobalInstance().register(NotificationDef.N_FOREGROUND_CHANGE, this)
            })
        }

        // Synchronized so two concurrent first calls cannot open two recorders; mHasTested is set
        // only after the probe has finished.
        @Synchronized
        override fun test(): Boolean {
            if (mHasTested) return mHasAudioPer

            if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "开始判断是否有录音权限！")

            mHasAudioPer = checkRecordAudioPermissionLessThanM()

            mHasTested = true

            MLog.info(TAG, (if (mHasAudioPer) "有" else "没有") + "录音权限！")

            return mHasAudioPer
        }

        // Returns false when creating or starting the recorder throws, when it stays stopped, or
        // when a read yields nothing, and true otherwise; every exit passes the recorder to
        // stop().
        fun checkRecordAudioPermissionLessThanM(): Boolean {

            // 缓冲区字节大小
            val bufferSizeInBytes = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

            // The length equals the byte count from getMinBufferSize, and read() below asks for
            // that many 16-bit samples.
            val audioData: ShortArray = ShortArray(bufferSizeInBytes)

            var audioRecord: AudioRecord? = null
            try {

                // 创建AudioRecord实例
                audioRecord = AudioRecord(
                        MediaRecorder.AudioSource.DEFAULT,
                        44100
                        , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes * 100)

                // 开始录制
                audioRecord.startRecording()

            } catch (e: Exception) {

                // audioRecord may still be null here if the constructor threw; stop() skips a null
                // recorder.
                stop(audioRecord)

                // On this single device model, a failure to start is counted as having permission.
                if ("MI 3" == Build.MODEL) return true

                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "无法进入录音初始状态")
                return false
            }

            // 检测是否可以进入初始状态
            if (audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                stop(audioRecord)
                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "录音机state stop")
                return false
            }

            var readSize = 0

            // A thrown read is only logged and leaves readSize at 0, so it falls into the false
            // branch below.
            try {
                // 获取录音数据结果
                readSize = audioRecord.read(audioData, 0, audioData.size)
            } catch (e: Exception) {
                MLog.error(TAG, e)
            }

            // read() returns a sample count or a negative error code, so this test catches both
            // errors and empty reads.
            if (readSize <= 0) {

                stop(audioRecord)

                if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "录音的结果为空")

                return false
            }

            stop(audioRecord)

            if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "录音机可以用")
            return true
        }

        private fun stop(recorder: AudioRecord?) {
            // stop() is called only while the recorder is STATE_INITIALIZED, and release() is
            // attempted even when stop() throws, because each has its own try.
            YYTaskExecutor.execute(object : Runnable {
                override fun run() {
                    if (MLog.isLogLevelBlowInfo()) MLog.info(TAG, "stop")
                    recorder?.let {
                        try {
                            if (recorder.state == AudioRecord.STATE_INITIALIZED) {
                                recorder.stop()
                            }
                        } catch (e: Exception) {
                            MLog.error(TAG, e)
                        }
                        try {
                            recorder.release()
                        } catch (e: Exception) {
                            MLog.error(TAG, e)
                        }
                    }
                }
            })
        }

        override fun notify(notification: Notification?) {
            val current = notification ?: return
            when (current.id) {
                NotificationDef.N_FOREGROUND_CHANGE -> {
                    // Only a negative result is reset, and only for a notification whose extObj is
                    // a Boolean of either value; a positive result stays cached for this
                    // instance's lifetime.
                    if (!mHasAudioPer && current.extObj is Boolean)
                        mHasTested = false

                }
            }
        }
    }

    companion object {
        const val TAG = "RecordAudioTest"
        /**
         * Built when the companion initializes, and its init block registers the foreground
         * listener.
         */
        private val sTestInner = RecordAudioTestInner()
    }
}
