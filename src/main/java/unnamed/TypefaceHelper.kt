package unnamed

import android.graphics.Paint
import android.graphics.fonts.Font
import android.graphics.text.TextRunShaper
import android.graphics.Typeface

/** Finds the font a typeface draws with. */
object TypefaceHelper {
    /** Shapes one space with the typeface and returns the font of its glyph, or null without glyphs. */
    @JvmStatic
    fun getFont(typeface: Typeface): Font? {
        val paint = Paint()
        paint.textSize = 10f
        paint.typeface = typeface
        // Shapes the single space: offset 0, length 1, same context, left-to-right.
        val glyphs = TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0f, 0f, false, paint)
        // With no glyph there is no font to report.
        if (glyphs.glyphCount() == 0) {
            return null
        }
        return glyphs.getFont(0)
    }
}
