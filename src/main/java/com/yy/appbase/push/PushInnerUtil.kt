package com.yy.appbase.push

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build

import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.base.utils.filestorage.FileStorageUtils
import com.yy.base.utils.json.JsonParser

import ikxd.msg.PushPayloadType
import ikxd.msg.PushSourceType

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

/**
 * Helpers of the push module: source types, platform support, IM payloads, and the avatar files
 * the custom notification views show (kept in the "push" folder of the external cache).
 */
object PushInnerUtil {
    private const val TAG = "PushInnerUtil"
    private const val PUSH_DIR = "push"
    private const val BLUR_PREFIX = "blur_"

    /** Avatar files older than this are removed; a notification may stay in the tray for days. */
    private const val FILE_KEEP_TIME = 3 * 24 * 60 * 60 * 1000L

    /** The blurred background is made at 1/BLUR_SCALE of its size; the view scales it up. */
    private const val BLUR_SCALE = 8

    /**
     * The source of a "push_source" text; unknown for text that is no known source value.
     */
    @JvmStatic
    fun getType(pushSource: String?): PushSourceType {
        // parseInt gives 0 for text that is not a number; fromValue gives null for a value that is
        // no source, which becomes unknown.
        return PushSourceType.fromValue(StringUtils.parseInt(pushSource)) ?: PushSourceType.kPushSourceUnknown
    }

    /** Notification channels exist from Android O on. */
    @JvmStatic
    fun isSupportChannel(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Grouped notifications are bundled from Android N on. */
    @JvmStatic
    fun isSupportGroup(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * A chat push: an IM payload ("im", type IM) from an unknown, other or user-chat source.
     */
    fun isImPayload(type: PushSourceType, payload: JSONObject): Boolean {
        return (type == PushSourceType.kPushSourceUnknown
                || type == PushSourceType.kPushSourceOther
                || type == PushSourceType.kPushSourceUserChat)
                && payload.has("im")
                && payload.optInt("type", -1) == PushPayloadType.kPushPayloadIm.value
    }

    /**
     * "title (n)" when the IM part of the payload ("im", an object or its JSON text) counts more
     * than one unread message in "unread_count"; the title alone otherwise.
     */
    fun addUnreadCountToTitle(payload: JSONObject, title: String): String {
        // optString turns an embedded object into its JSON text, so both forms of "im" parse the
        // same way.
        val unread = JsonParser.obtainJSONObject(payload.optString("im")).optInt("unread_count")
        // A count of 0 or 1 leaves the title as it is; 3 unread gives "Hi (3)".
        return if (unread > 1) "$title ($unread)" else title
    }

    /**
     * Writes the bitmap as PNG (keeping rounded corners transparent) to the file of that name and
     * returns its uri, or null when it cannot be written.
     */
    fun saveBitmapToUri(name: String, bitmap: Bitmap): Uri? {
        val dir = pushDir()
        // The folder may not exist yet or may have been cleared; mkdirs does nothing when it
        // exists.
        dir.mkdirs()
        val file = File(dir, name)
        return try {
            // PNG keeps the alpha channel, so transparent corners stay transparent, and the
            // quality value does not apply to it; use closes the stream even when compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        } catch (e: Exception) {
            MLog.error(TAG, "saveBitmapToUri %s error: %s", name, e.toString())
            null
        }
    }

    /**
     * A blurred copy of the bitmap for a width x height background: the centre cut to that shape,
     * made small, box-blurred by radius pixels, and saved beside the avatar.
     */
    fun getBlurUri(name: String, bitmap: Bitmap, radius: Int, width: Int, height: Int): Uri? {
        // At least 1x1 even for tiny sizes; e.g. 96 by 40 becomes 12 by 5.
        val w = max(1, width / BLUR_SCALE)
        val h = max(1, height / BLUR_SCALE)
        // The larger ratio makes the bitmap cover the small one fully (centre crop); e.g. a
        // 100x100 avatar into 12x5 scales by max(0.12, 0.05) = 0.12.
        val scale = max(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
        val small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(small).apply {
            // Shifts by half the overflow so the centre stays; e.g. a height of 100*0.12 = 12
            // against 5 moves up 3.5 pixels, and the width, 12 against 12, does not move.
            translate((w - bitmap.width * scale) / 2, (h - bitmap.height * scale) / 2)
            scale(scale, scale)
            drawBitmap(bitmap, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        // Two buffers: the row pass reads pixels into blurred, and the column pass writes the
        // result back into pixels.
        val pixels = IntArray(w * h)
        val blurred = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        // Rows: each of the h lines is w long, its pixels 1 apart, the lines w apart.
        blurLines(pixels, blurred, w, h, radius, 1, w)
        blurLines(blurred, pixels, h, w, radius, w, 1)
        small.setPixels(pixels, 0, w, 0, 0, w, h)
        return saveBitmapToUri(BLUR_PREFIX + name, small)
    }

    /**
     * Removes the avatar files (and blurred copies) last written more than FILE_KEEP_TIME ago.
     */
    fun removeOldFiles() {
        val now = System.currentTimeMillis()
        // listFiles gives null when the folder does not exist yet or cannot be read; nothing is
        // removed then.
        val files = pushDir().listFiles() ?: return
        for (file in files) {
            // Only old files are deleted, and only deletions that succeed are logged.
            if (now - file.lastModified() > FILE_KEEP_TIME && file.delete()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "removeOldFiles %s", file.name)
                }
            }
        }
    }

    /**
     * Writing and cleanup use this one folder; files left in a former folder are never removed.
     */
    private fun pushDir(): File = File(FileStorageUtils.getInstance().externalCacheRootDir, PUSH_DIR)

    /**
     * Box blur along one direction: each of the lines (starting lineStride apart) has length
     * pixels step apart, and each pixel becomes the mean of itself and the radius pixels either
     * side of it on its line (fewer at the ends).
     */
    private fun blurLines(src: IntArray, dst: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStride: Int) {
        for (line in 0 until lines) {
            val start = line * lineStride
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                // Clamped at the line ends, so end pixels average fewer neighbours; with radius 2,
                // pixel 0 averages pixels 0 to 2, so n = 3.
                val from = max(0, i - radius)
                val to = min(length - 1, i + radius)
                for (k in from..to) {
                    val c = src[start + k * step]
                    // ushr keeps alpha in 0..255; shr would carry the sign of an opaque pixel into
                    // the sum.
                    a += c ushr 24
                    r += c shr 16 and 0xff
                    g += c shr 8 and 0xff
                    b += c and 0xff
                }
                // Each channel sum is at most 255 times the line length, so it stays within an
                // Int.
                val n = to - from + 1
                // Each mean is an integer division and so rounds down.
                dst[start + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
