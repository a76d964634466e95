package app.editor

import android.graphics.Bitmap
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Pixel effects for pages and diagrams. Each call returns a new bitmap and leaves its input as it
 * was.
 */
class Distorter {

    /**
     * Bends the image along two sine waves, like paper that is not quite flat; strength is the
     * wave height as a share of the image size.
     */
    fun distortAsync(bitmap: Bitmap, strength: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val source = IntArray(width * height)
        bitmap.getPixels(source, 0, width, 0, 0, width, height)
        val target = IntArray(width * height)
        for (y in 0 until height) {
            val dx = (strength * width * sin(2 * PI * y / height)).roundToInt()
            for (x in 0 until width) {
                val dy = (strength * height * sin(2 * PI * x / width)).roundToInt()
                val sx = (x + dx).coerceIn(0, width - 1)
                val sy = (y + dy).coerceIn(0, height - 1)
                target[y * width + x] = source[sy * width + sx]
            }
        }
        return Bitmap.createBitmap(target, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Greyscale. */
    fun firstFilter(bitmap: Bitmap): Bitmap? = mapPixels(bitmap) { r, g, b ->
        val grey = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
        intArrayOf(grey, grey, grey)
    }

    /** Sepia. */
    fun secondFilter(bitmap: Bitmap): Bitmap? = mapPixels(bitmap) { r, g, b ->
        intArrayOf(
            (0.393 * r + 0.769 * g + 0.189 * b).toInt(),
            (0.349 * r + 0.686 * g + 0.168 * b).toInt(),
            (0.272 * r + 0.534 * g + 0.131 * b).toInt()
        )
    }

    /** Black and white, for line drawings. */
    fun thirdFilter(bitmap: Bitmap): Bitmap? = mapPixels(bitmap) { r, g, b ->
        val ink = if (r + g + b < 3 * 128) 0 else 255
        intArrayOf(ink, ink, ink)
    }

    /** Negative. */
    fun fourthFilter(bitmap: Bitmap): Bitmap? = mapPixels(bitmap) { r, g, b ->
        intArrayOf(255 - r, 255 - g, 255 - b)
    }

    /** Brighter by strength (0 to 1) of the full range. */
    fun increase(bitmap: Bitmap, strength: Float): Bitmap? = shift(bitmap, (strength * 255).toInt())

    /** Darker by strength (0 to 1) of the full range. */
    fun decrease(bitmap: Bitmap, strength: Float): Bitmap? = shift(bitmap, -(strength * 255).toInt())

    private fun shift(bitmap: Bitmap, amount: Int) = mapPixels(bitmap) { r, g, b ->
        intArrayOf(r + amount, g + amount, b + amount)
    }

    private fun mapPixels(bitmap: Bitmap, filter: (Int, Int, Int) -> IntArray): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val p = pixels[i]
            val rgb = filter(p shr 16 and 0xff, p shr 8 and 0xff, p and 0xff)
            pixels[i] = (p and -0x1000000) or
                (rgb[0].coerceIn(0, 255) shl 16) or (rgb[1].coerceIn(0, 255) shl 8) or rgb[2].coerceIn(0, 255)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
