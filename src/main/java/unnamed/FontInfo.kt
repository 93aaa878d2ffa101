package unnamed

import android.net.Uri

/** A font to load: a content or "systemfont" uri and the style to apply. */
class FontInfo(
    val uri: Uri,
    val ttcIndex: Int,
    val weight: Int,
    val italic: Boolean,
    val variationSettings: String?,
)
