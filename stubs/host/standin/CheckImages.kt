// Part of the stand-in servers of stubs/ (see StandInServers.kt): what the check services read off
// a check picture. The MICR line, the check number and the amount are derived from the picture's
// pixels, so the same picture always reads the same, and the greyscale copy is made from the
// picture itself. A picture of one flat colour shows no check and cannot be read; the amount can
// be read only when the amount box (top right) holds some ink.
package standin

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import javax.imageio.ImageIO

internal class CheckPicture private constructor(val image: BufferedImage) {

    private val digest: ByteArray = MessageDigest.getInstance("SHA-256").run {
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y)
            update(byteArrayOf((rgb shr 16).toByte(), (rgb shr 8).toByte(), rgb.toByte()))
        }
        digest()
    }

    private fun digits(from: Int, count: Int): String =
        (0 until count).joinToString("") { ((digest[from + it].toInt() and 0xff) % 10).toString() }

    val checkNumber: Int get() = 1000 + ((digest[0].toInt() and 0xff) shl 8 or (digest[1].toInt() and 0xff)) % 9000

    /** Transit (routing) number between T symbols, the account number, then A and the check number. */
    val micr: String get() = "T" + digits(2, 9) + "T" + digits(11, 10) + "A" + checkNumber

    /** Whether the part of the picture between these fractions of its size holds more than one shade. */
    private fun hasInk(left: Double, top: Double, right: Double, bottom: Double): Boolean {
        var darkest = 255
        var lightest = 0
        for (y in (image.height * top).toInt() until (image.height * bottom).toInt())
            for (x in (image.width * left).toInt() until (image.width * right).toInt()) {
                val rgb = image.getRGB(x, y)
                val grey = ((rgb shr 16 and 0xff) + (rgb shr 8 and 0xff) + (rgb and 0xff)) / 3
                darkest = minOf(darkest, grey)
                lightest = maxOf(lightest, grey)
            }
        return lightest - darkest > 40
    }

    /** The amount written in the amount box, in cents, or null when the box is empty. */
    val amountCents: Int?
        get() = if (hasInk(0.6, 0.1, 0.95, 0.32))
            1000 + ((digest[21].toInt() and 0xff) shl 8 or (digest[22].toInt() and 0xff)) % 49000 else null

    /** A greyscale JPEG of the picture, base64. */
    fun greyscale(): String {
        val grey = BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_GRAY)
        grey.graphics.apply { drawImage(image, 0, 0, null); dispose() }
        val out = ByteArrayOutputStream()
        ImageIO.write(grey, "jpg", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    companion object {
        /** The picture in base64 (line breaks allowed), or null when it is not a picture of a check. */
        fun read(base64: String?): CheckPicture? = try {
            ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64 ?: "")))
                ?.let { CheckPicture(it) }?.takeIf { it.hasInk(0.0, 0.0, 1.0, 1.0) }
        } catch (e: Exception) {
            null
        }
    }
}
