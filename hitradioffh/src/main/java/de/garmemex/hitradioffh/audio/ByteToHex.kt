/*
 * Formats a byte as two lowercase hex digits; -1 gives ff.
 */
package de.garmemex.hitradioffh.audio

object ByteToHex : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence {
        return String.format("%02x", b)
    }
}
