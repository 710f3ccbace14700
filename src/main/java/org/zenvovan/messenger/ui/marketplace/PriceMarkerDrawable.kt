/*
 * Draws a price label as a filled, bordered rounded pill with a small downward triangle under its
 * centre, with the text centred in the pill. The constructor turns the style into pixel sizes and
 * paints and computes the intrinsic size from the measured label. onBoundsChange then lays out the
 * pill rectangle and tail path, which draw reuses on every frame. Alpha and colour filters are
 * applied to all three paints together. The companion object builds the label string from a price
 * and cleans the text before it is measured.
 */
package org.zenvovan.messenger.ui.marketplace

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Price marker rendered as a rounded pill with a tail pointing down.
 *
 * The drawable sets up all paints once and builds its geometry when the
 * bounds change.
 */
internal class PriceMarkerDrawable(
    private val resources: Resources,
    private val text: String,
    private val style: Style,
) : Drawable() {
    /**
     * The selected flag switches three things at once: a bold typeface, 13sp instead of 12sp text,
     * and a 2dp instead of a 1dp border.
     */
    data class Style(
        val backgroundColor: Int,
        val textColor: Int,
        val borderColor: Int,
        val selected: Boolean,
    )

    private val density = resources.displayMetrics.density
    /**
     * The label is cleaned once here, so the measured width and the drawn text always use the same
     * string.
     */
    private val labelText = sanitizeLabel(text)

    private val horizontalPaddingPx = dp(HORIZONTAL_PADDING_DP)
    private val verticalPaddingPx = dp(VERTICAL_PADDING_DP)
    private val tailHeightPx = dp(TAIL_HEIGHT_DP)
    private val tailHalfWidthPx = dp(TAIL_HALF_WIDTH_DP)
    private val cornerRadiusPx = dp(CORNER_RADIUS_DP)
    private val borderWidthPx = dp(if (style.selected) SELECTED_BORDER_DP else NORMAL_BORDER_DP)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Inside Paint.apply a bare style would mean Paint.style, so the drawable's own Style has
        // to be reached through the qualified this.
        color = this@PriceMarkerDrawable.style.textColor
        typeface = if (this@PriceMarkerDrawable.style.selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        textSize = sp(if (this@PriceMarkerDrawable.style.selected) SELECTED_TEXT_SP else NORMAL_TEXT_SP)
        textAlign = Paint.Align.CENTER
        isSubpixelText = true
        isLinearText = true
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = this@PriceMarkerDrawable.style.backgroundColor
        this.style = Paint.Style.FILL
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = this@PriceMarkerDrawable.style.borderColor
        this.style = Paint.Style.STROKE
        strokeWidth = borderWidthPx
    }

    private val pillRect = RectF()
    private val tailPath = Path()

    /**
     * Ascent is negative and descent positive, so this shift moves the baseline down by half the
     * glyph box and centres the box on the pill's centre. For example, ascent -28 and descent 8
     * give a shift of 10px.
     */
    private val textBaselineShiftPx = -(textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f
    private val intrinsicWidthPx: Int
    private val intrinsicHeightPx: Int

    init {
        val metrics = textPaint.fontMetrics
        val textWidth = textPaint.measureText(labelText)
        val textHeight = metrics.descent - metrics.ascent
        // The width is twice the padding plus the text width plus both borders, rounded up and
        // then raised to at least 44dp. At density 2 with 40px of text and a 1dp border,
        // 40+40+4=84, which becomes the 88px minimum.
        intrinsicWidthPx = ceil(horizontalPaddingPx * 2f + textWidth + borderWidthPx * 2f).toInt()
            .coerceAtLeast(dp(MIN_WIDTH_DP).roundToInt())
        // The tail height is added only here, because the tail hangs below the pill and adds
        // nothing to the width.
        intrinsicHeightPx = ceil(verticalPaddingPx * 2f + textHeight + borderWidthPx * 2f + tailHeightPx).toInt()
            .coerceAtLeast(dp(MIN_HEIGHT_DP).roundToInt())
    }

    override fun getIntrinsicWidth(): Int = intrinsicWidthPx
    override fun getIntrinsicHeight(): Int = intrinsicHeightPx

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (bounds.isEmpty) {
            pillRect.setEmpty()
            tailPath.reset()
            return
        }

        // Each edge is pulled in by half the stroke width because a stroke straddles its path, and
        // this keeps the whole border inside the bounds.
        val inset = borderWidthPx / 2f
        pillRect.set(
            bounds.left + inset,
            bounds.top + inset,
            bounds.right - inset,
            bounds.bottom - tailHeightPx - inset,
        )

        val tailBaseY = pillRect.bottom
        val tailTipX = pillRect.centerX()
        // The tip sits at the bottom of the bounds, and the base lies on the pill's lower edge, so
        // the triangle spans exactly tailHeightPx.
        val tailTipY = bounds.bottom - inset

        tailPath.rewind()
        tailPath.moveTo(tailTipX - tailHalfWidthPx, tailBaseY)
        tailPath.lineTo(tailTipX + tailHalfWidthPx, tailBaseY)
        tailPath.lineTo(tailTipX, tailTipY)
        tailPath.close()
    }

    override fun draw(canvas: Canvas) {
        // With empty bounds the geometry was reset and nothing is drawn.
        if (bounds.isEmpty) return

        canvas.drawRoundRect(pillRect, cornerRadiusPx, cornerRadiusPx, fillPaint)
        // The fill is drawn before the stroke so the border stays on top of the background.
        canvas.drawRoundRect(pillRect, cornerRadiusPx, cornerRadiusPx, strokePaint)

        // Overdraw the seam so the pill and tail read as one continuous shape.
        val tailBaseY = pillRect.bottom
        val tailTipX = pillRect.centerX()
        val tailLeftX = tailTipX - tailHalfWidthPx
        val tailRightX = tailTipX + tailHalfWidthPx

        canvas.drawPath(tailPath, fillPaint)
        canvas.drawPath(tailPath, strokePaint)
        // This strip has the thickness of the border, sits over the pill's bottom edge and is
        // pulled in by one border width from each tail corner. It covers the border line across
        // the tail's opening and leaves the tail's slanted edges alone.
        canvas.drawRect(
            tailLeftX + borderWidthPx,
            tailBaseY - borderWidthPx / 2f,
            tailRightX - borderWidthPx,
            tailBaseY + borderWidthPx / 2f,
            fillPaint,
        )

        // The text is drawn last so that no fill covers it.
        val textBaseline = pillRect.centerY() + textBaselineShiftPx
        canvas.drawText(labelText, pillRect.centerX(), textBaseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        // All three paints take the same alpha, so border, background and label fade together.
        fillPaint.alpha = alpha
        strokePaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    companion object {
        private const val MAX_LABEL_LENGTH = 18
        private const val ELLIPSIS = "\u2026"
        private const val MIN_WIDTH_DP = 44f
        private const val MIN_HEIGHT_DP = 30f
        private const val HORIZONTAL_PADDING_DP = 10f
        private const val VERTICAL_PADDING_DP = 6f
        private const val TAIL_HEIGHT_DP = 6f
        private const val TAIL_HALF_WIDTH_DP = 5f
        private const val CORNER_RADIUS_DP = 12f
        private const val NORMAL_BORDER_DP = 1f
        private const val SELECTED_BORDER_DP = 2f
        private const val NORMAL_TEXT_SP = 12f
        private const val SELECTED_TEXT_SP = 13f

        // For example, 12.5 gives "12.50 OMEGA" and 320.0 gives "320 OMEGA".
        fun formatLabel(priceOmega: Double): String = "${formatPrice(priceOmega)} OMEGA"

        private fun formatPrice(priceOmega: Double): String {
            // NaN, infinite and negative prices all give "N/A" instead of a number.
            if (priceOmega.isNaN() || priceOmega.isInfinite() || priceOmega < 0.0) {
                return "N/A"
            }
            return if (priceOmega % 1.0 == 0.0) {
                priceOmega.toLong().toString()
            } else {
                // Locale.ROOT keeps the decimal separator a dot whatever the device locale is.
                String.format(Locale.ROOT, "%.2f", priceOmega)
            }
        }

        private fun sanitizeLabel(input: String): String {
            // Set only when the cap cuts off a character that would show.
            var truncated = false
            val normalized = buildString(input.length.coerceAtMost(MAX_LABEL_LENGTH)) {
                var previousWasSpace = false
                for ((index, ch) in input.withIndex()) {
                    // The check runs before each character is added. Once 18 characters are built,
                    // the flag depends only on whether any visible character remains, so trailing
                    // blanks or control characters do not get an ellipsis. For example, "Vintage
                    // camera lens kit" becomes "Vintage camera len…".
                    if (length >= MAX_LABEL_LENGTH) {
                        truncated = input.substring(index).any { !it.isWhitespace() && !it.isISOControl() }
                        break
                    }
                    // Line breaks and tabs become spaces, and other control characters are
                    // dropped.
                    val sanitized = when (ch) {
                        '\n', '\r', '\t' -> ' '
                        else -> if (ch.isISOControl()) null else ch
                    }
                    if (sanitized == null) continue
                    if (sanitized == ' ') {
                        // A space is added only after visible text and never twice in a row, so
                        // leading blanks vanish and runs of blanks shrink to one.
                        if (!previousWasSpace && isNotEmpty()) {
                            append(sanitized)
                            previousWasSpace = true
                        }
                    } else {
                        append(sanitized)
                        previousWasSpace = false
                    }
                }
            }.trim()

            // Input with nothing visible, such as an empty or all-whitespace string, turns into
            // "N/A".
            if (normalized.isEmpty()) return "N/A"
            if (truncated) {
                return normalized.removeSuffix(" ") + ELLIPSIS
            }
            return normalized
        }
    }
}
