package org.zenvovan.messenger.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Identicon: a deterministic mirrored 5×5 block pattern drawn from an FNV-1a
 * hash of the address; colour is a muted hue derived from the same hash.
 */
@Composable
fun Identicon(addr: String, size: Dp = 28.dp, rounded: Dp = 6.dp) {
    val hash = fnv1a32(addr)
    // The hash is a signed Int, so an unsigned remainder keeps the hue within 0..359 even when the
    // hash is negative.
    val hue = (Integer.remainderUnsigned(hash, 360)).toFloat()
    val fg = Color.hsv(hue, 0.55f, 0.75f)
    val bg = fg.copy(alpha = 0.18f)

    Canvas(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(rounded)),
    ) {
        drawRect(bg)
        val cells = 5
        // Cell size follows the actual drawing area, not the requested Dp size.
        val cellSize = minOf(this.size.width, this.size.height) / cells
        for (y in 0 until cells) {
            for (x in 0 until 3) {
                // Five rows of three columns use bits 0..14. Column x is mirrored to column 4 - x,
                // so the middle column (x = 2) is drawn onto itself.
                val bit = y * 3 + x
                val on = ((hash ushr bit) and 1) == 1
                if (!on) continue
                val cx = x * cellSize
                val cy = y * cellSize
                drawRect(fg, Offset(cx, cy), Size(cellSize, cellSize))
                val mx = (cells - 1 - x) * cellSize
                drawRect(fg, Offset(mx, cy), Size(cellSize, cellSize))
            }
        }
    }
}

/** FNV-1a 32-bit over the UTF-16 chars. */
private fun fnv1a32(value: String): Int {
    var hash = 0x811C9DC5.toInt()
    for (c in value) {
        hash = hash xor c.code
        // Int multiplication wraps, which gives the modulo 2^32 product that 32-bit FNV-1a needs.
        hash *= 0x01000193
    }
    return hash
}

/** Short address label: the first 5 and last 4 characters joined by an ellipsis. */
fun shortAddr(addr: String): String {
    // Shorter addresses are returned unchanged. A 12-character one becomes 10, e.g. "abcdefghijkl"
    // -> "abcde…ijkl".
    if (addr.length < 12) return addr
    return addr.take(5) + "…" + addr.takeLast(4)
}
