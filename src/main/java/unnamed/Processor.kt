/*
 * Gathers several unrelated platform callbacks behind one class whose kind field picks the
 * behavior of toString and provideExecutor, while the other methods ignore it. It creates open
 * helpers with a lazily built delegate, builds a per-priority scheduler config and typefaces from
 * font URIs, and keeps a lock-guarded database singleton. It also runs cursor-paged syncs, logs
 * profile-installer results and deletes atomic spans around the cursor. createFallbackTypeface
 * relies on createFontFamily and on findClosestFont, which scores fonts with styleDistance, and
 * deleteSpanRange relies on the two code-point walkers.
 */
package unnamed

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import java.io.IOException
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class Processor(@JvmField val kind: Int) : ComponentFactory, ItemClickListener, ByteRangeCopier,
    OpenHelperFactory, Clock, ValueProvider, NotificationDataParser, InstallResultCallback,
    DiagnosticCallback {

    /**
     * Copies each config field onto a new FrameworkOpenHelper and gives it a SynchronizedLazy
     * delegate whose initializer is a DeferredBlock owned by that helper, so the delegate's work
     * is not run inside createSession.
     */
    override fun createSession(config: OpenHelperConfig): OpenHelper {
        val context = config.context
        val name = config.name
        val callback = config.callback
        val useNoBackupDirectory = config.useNoBackupDirectory
        val allowDataLossOnRecovery = config.allowDataLossOnRecovery

        val helper = FrameworkOpenHelper()
        helper.context = context
        helper.name = name
        helper.callback = callback
        helper.useNoBackupDirectory = useNoBackupDirectory
        helper.allowDataLossOnRecovery = allowDataLossOnRecovery

        val initializer = DeferredBlock(1)
        initializer.owner = helper
        helper.lazyDelegate = SynchronizedLazy(initializer)

        return helper
    }

    override fun copyRange(original: ByteArray, from: Int, length: Int): ByteArray {
        // length is a count, not an end index: from 2 and length 3 copy indices 2, 3 and 4. An end
        // past the array pads with zero bytes, while a from beyond the array size throws.
        return Arrays.copyOfRange(original, from, length + from)
    }

    override fun parseNotificationData(notification: RemoteNotification): Any? {
        // getData must return a Bundle or the cast throws; a missing notification_data Intent
        // gives null instead of a NotificationData.
        val data = notification.getData() as Bundle
        val raw = data.getParcelable<Intent>("notification_data")
        if (raw != null) {
            return NotificationData(raw)
        }
        return null
    }

    override fun toString(): String {
        // Kinds 15 and 20 print as a key with the hex hash code and a type name, so hash 255 with
        // kind 20 gives CreationExtras.Key@ff<Application>; every other kind uses the default
        // toString.
        return when (kind) {
            15 -> "CreationExtras.Key@" + hashCode().toString(16) + "<" + StateOwner::class.simpleName + ">"
            20 -> "CreationExtras.Key@" + hashCode().toString(16) + "<" + Application::class.simpleName + ">"
            else -> super.toString()
        }
    }

    override fun onEvent(menu: MenuBuilder, closing: Boolean) {
    }

    override fun provideExecutor(container: DependencyContainer): Any {
        // Only kind 2 resolves the BackgroundExecutor-qualified Executor; every other kind takes
        // the LightweightExecutor one, and either is cast to Executor and turned into a
        // dispatcher.
        when (kind) {
            2 -> {
                val executor = container.get(QualifiedKey(BackgroundExecutor::class.java, Executor::class.java))
                return CoroutineHelpers.asDispatcher(executor as Executor)
            }
            else -> {
                val executor = container.get(QualifiedKey(LightweightExecutor::class.java, Executor::class.java))
                return CoroutineHelpers.asDispatcher(executor as Executor)
            }
        }
    }

    /**
     * Builds a SchedulerConfig whose clock is a Processor, so now() reads the system clock.
     * Default priority waits 30 s, highest 1 s, and very low one day and only with the device-idle
     * flag; each caps its delay at one day.
     */
    override fun get(): Any? {
        val clock = Processor(21)
        val values = HashMap<Priority, ConfigValue>()
        val flags: Set<*>? = Collections.EMPTY_SET
        if (flags == null) {
            Errors.nullPointer("Null flags")
            return null
        }
        val defaultValue = ConfigValue()
        defaultValue.delay = 30000L
        defaultValue.maxDelay = 86400000L
        defaultValue.flags = flags
        values[Priority.DEFAULT] = defaultValue
        if (flags == null) {
            Errors.nullPointer("Null flags")
            return null
        }
        val highestValue = ConfigValue()
        highestValue.delay = 1000L
        highestValue.maxDelay = 86400000L
        highestValue.flags = flags
        values[Priority.HIGHEST] = highestValue
        if (flags == null) {
            Errors.nullPointer("Null flags")
            return null
        }
        val idleFlags: Set<*>? = Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerFlag.DEVICE_IDLE)))
        if (idleFlags == null) {
            Errors.nullPointer("Null flags")
            return null
        }
        val veryLowValue = ConfigValue()
        veryLowValue.delay = 86400000L
        veryLowValue.maxDelay = 86400000L
        veryLowValue.flags = idleFlags
        values[Priority.VERY_LOW] = veryLowValue
        // The config is returned only when the map has at least one key per Priority value;
        // otherwise illegalState is raised and null is returned, so a Priority value without an
        // entry here makes the whole config fail.
        if (values.keys.size >= Priority.values().size) {
            HashMap<Any?, Any?>()
            val config = SchedulerConfig()
            config.clock = clock
            config.values = values
            return config
        }
        Errors.illegalState("Not all priorities have been configured")
        return null
    }

    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The first family must load or the method returns null, while later families that fail are
     * left out of the fallback chain. The style comes from the first family's font closest to the
     * requested bold and italic bits. An empty list or a wrong element type throws inside the try
     * and also gives null.
     */
    fun createFallbackTypeface(context: Context, fontFamilies: List<*>, style: Int): Typeface? {
        val contentResolver = context.contentResolver
        try {
            @Suppress("UNCHECKED_CAST")
            val firstFamily = createFontFamily(fontFamilies[0] as Array<FontInfo>, contentResolver)
            if (firstFamily == null) return null
            val builder = Typeface.CustomFallbackBuilder(firstFamily)
            for (i in 1 until fontFamilies.size) {
                @Suppress("UNCHECKED_CAST")
                val family = createFontFamily(fontFamilies[i] as Array<FontInfo>, contentResolver)
                if (family != null) {
                    builder.addCustomFallback(family)
                }
            }
            val closestFont = findClosestFont(firstFamily, style)
            builder.setStyle(closestFont.style)
            return builder.build()
        } catch (e: Exception) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
            return null
        }
    }

    override fun onMenuOpened(menu: MenuBuilder): Boolean {
        return false
    }

    override fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * The unlocked read returns an existing instance quickly, and the second read inside
     * synchronized stops two threads that both saw null from each building a database through this
     * Processor. The builder gets the application context rather than the caller's.
     */
    fun getDatabase(context: Context): AppDatabase {
        val existing = AppDatabase.instance
        if (existing != null) {
            return existing
        }
        synchronized(this) {
            var instance = AppDatabase.instance
            if (instance == null) {
                val builder = DatabaseFactory.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "jroad_signal.db"
                )
                builder.addMigration(AppDatabase.MIGRATION_1_2)
                builder.addMigration(AppDatabase.MIGRATION_2_3)
                builder.addMigration(AppDatabase.MIGRATION_3_4)
                builder.addMigration(AppDatabase.MIGRATION_4_5)
                builder.addMigration(AppDatabase.MIGRATION_5_6)
                builder.addMigration(AppDatabase.MIGRATION_6_7)
                builder.addMigration(AppDatabase.MIGRATION_7_8)
                val database = builder.build()
                AppDatabase.instance = database
                instance = database
            }
            return instance
        }
    }

    /** Starts the request's page sync in scope; the result gives every item synced. */
    @Suppress("UNCHECKED_CAST")
    fun submit(request: RegistrationRequest, scope: CoroutineScope) = scope.async {
        // The cast assumes the request can itself be called as the page fetcher; items from every
        // page are appended in fetch order and the list becomes the deferred result.
        val items = ArrayList<Any?>()
        syncPages(request as suspend (String?) -> SyncPage) { items.addAll(it) }
        items
    }

    /**
     * Fetches pages starting without a cursor and hands each page's items to [savePage]
     * until no next cursor is returned.
     */
    @Throws(IOException::class)
    suspend fun syncPages(
        fetchPage: suspend (String?) -> SyncPage,
        savePage: suspend (ArrayList<*>) -> Unit
    ) {
        var cursor: String? = null
        while (true) {
            val page = fetchPage(cursor)
            val next = page.nextCursor
            val items = page.items
            // A page that promises more with a blank cursor, the cursor it was fetched with, or no
            // items would loop forever, so it throws before savePage and that page is not saved.
            // Example: fetching with cursor a and getting next a fails, while a last page with a
            // null cursor may be empty and is still saved.
            if (next != null && (next.isBlank() || next == cursor || items.isEmpty())) {
                throw IOException("\ubaa9\ub85d \ub3d9\uae30\ud654\ub97c \uacc4\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.")
            }
            savePage(items)
            cursor = next
            if (cursor == null) {
                break
            }
        }
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with payload cast to Throwable, so their payload must
     * be a Throwable or null; the rest are debug logs, and code 9 or any unlisted code logs an
     * empty message.
     */
    override fun onResult(code: Int, payload: Any?) {
        var msg = ""
        when (code) {
            1 -> msg = "RESULT_INSTALL_SUCCESS"
            2 -> msg = "RESULT_ALREADY_INSTALLED"
            3 -> msg = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> msg = "RESULT_NOT_WRITABLE"
            5 -> msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> msg = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> msg = "RESULT_IO_EXCEPTION"
            8 -> msg = "RESULT_PARSE_EXCEPTION"
            10 -> msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> msg = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", msg, payload as Throwable?)
        } else {
            Log.d("ProfileInstaller", msg)
        }
    }

    companion object {
        /** Runs page syncs for callers outside the app's own sync (SubscriptionCoroutine). */
        @JvmField val instance = Processor(1)
        /**
         * KIND_1 shares kind 1 with instance but is a separate object. Among the presets only
         * KIND_2 changes provideExecutor, and none uses kind 15 or 20, which change toString.
         */
        @JvmField val KIND_1 = Processor(1)
        @JvmField val KIND_2 = Processor(2)
        @JvmField val KIND_3 = Processor(3)
        @JvmField val KIND_4 = Processor(4)
        @JvmField val KIND_5 = Processor(5)
        @JvmField val KIND_22 = Processor(22)

        @JvmStatic
        fun findClosestFont(family: FontFamily, style: Int): Font {
            val target = FontStyle(
                if ((style and Typeface.BOLD) != 0) FontStyle.FONT_WEIGHT_BOLD else FontStyle.FONT_WEIGHT_NORMAL,
                if ((style and Typeface.ITALIC) != 0) FontStyle.FONT_SLANT_ITALIC else FontStyle.FONT_SLANT_UPRIGHT
            )
            // Keeps the font with the lowest styleDistance, ties going to the earlier font.
            // Example: for bold upright, a 400 upright font scores 3 and a 700 italic font scores
            // 2, so the italic bold one wins.
            var bestFont = family.getFont(0)
            var bestScore = styleDistance(target, bestFont.style)

            for (i in 1 until family.size) {
                val candidate = family.getFont(i)
                val score = styleDistance(target, candidate.style)
                if (score < bestScore) {
                    bestScore = score
                    bestFont = candidate
                }
            }
            return bestFont
        }

        @JvmStatic
        fun createFontFamily(fonts: Array<FontInfo>, resolver: ContentResolver): FontFamily? {
            // The builder is created from the first font that loads and later fonts are added to
            // it; fonts that fail are skipped, and null is returned when none loads.
            var builder: FontFamily.Builder? = null

            for (font in fonts) {
                var builtFont: Font? = null
                val target = font.uri

                // A systemfont URI names an installed family in its authority; a lookup that
                // yields nothing or the default normal typeface counts as not found, so no font is
                // added for that entry.
                if (Objects.equals(target.scheme, "systemfont")) {
                    val family = if (Objects.equals(target.scheme, "systemfont")) target.authority else null
                    if (family != null) {
                        val tf = Typeface.create(family, Typeface.NORMAL)
                        val normalTf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                        val resultTf = if (tf == null || tf == normalTf) null else tf
                        if (resultTf != null) {
                            val systemFont = TypefaceHelper.getFont(resultTf)
                            if (systemFont != null) {
                                val vs = font.variationSettings
                                // With variation settings the system font is cloned with them
                                // applied, and an IOException there is logged and the entry
                                // skipped; without settings the system font is used as is.
                                if (!TextUtils.isEmpty(vs)) {
                                    try {
                                        builtFont = Font.Builder(systemFont)
                                            .setFontVariationSettings(vs)
                                            .build()
                                    } catch (ex: IOException) {
                                        Log.e(
                                            "TypefaceCompatApi31Impl",
                                            "Failed to clone Font instance. Fall back to provider font."
                                        )
                                    }
                                } else {
                                    builtFont = systemFont
                                }
                            }
                        }
                    }
                } else {
                    // Any other URI is opened read-only through the resolver and built with the
                    // entry's weight, italic flag and TTC index; an IOException is logged and
                    // leaves this entry out.
                    try {
                        // use closes the descriptor after the font is built. A null descriptor
                        // leaves builtFont null.
                        resolver.openFileDescriptor(target, "r", null)?.use { pfd ->
                            val fontBuilder = Font.Builder(pfd)
                                .setWeight(font.weight)
                                .setSlant(
                                    if (font.italic) FontStyle.FONT_SLANT_ITALIC
                                    else FontStyle.FONT_SLANT_UPRIGHT
                                )
                                .setTtcIndex(font.ttcIndex)
                            val vs = font.variationSettings
                            if (!TextUtils.isEmpty(vs)) {
                                fontBuilder.setFontVariationSettings(vs)
                            }
                            builtFont = fontBuilder.build()
                        }
                    } catch (e: IOException) {
                        Log.w("TypefaceCompatApi29Impl", "Font load failed", e)
                        builtFont = null
                    }
                }
                val loaded = builtFont
                if (loaded != null) {
                    if (builder == null) {
                        builder = FontFamily.Builder(loaded)
                    } else {
                        builder.addFont(loaded)
                    }
                }
            }
            return builder?.build()
        }

        @JvmStatic
        fun styleDistance(style: FontStyle, other: FontStyle): Int {
            // Weight difference counts in whole hundreds and a slant mismatch adds 2, so 400
            // versus 650 upright scores 2, as does 400 upright versus 400 italic.
            return (Math.abs(style.weight - other.weight) / 100) +
                    (if (style.slant == other.slant) 0 else 2)
        }

        @JvmStatic
        fun deleteSpanRange(
            editor: BatchEditTarget, text: Editable?,
            startOffsetOfDeletion: Int, endOffsetOfDeletion: Int, inCodePoints: Boolean
        ): Boolean {
            // Returns false without touching the text when it is null, an offset is negative,
            // there is no cursor or a range is selected; deletion happens only from a collapsed
            // cursor.
            if (text == null || startOffsetOfDeletion < 0 || endOffsetOfDeletion < 0) {
                return false
            }
            var deleteStart = Selection.getSelectionStart(text)
            var deleteEnd = Selection.getSelectionEnd(text)
            if (deleteStart == -1 || deleteEnd == -1) {
                return false
            }
            if (deleteStart != deleteEnd) { // has non-empty selection.
                return false
            }

            // Offsets count code points when inCodePoints is set, otherwise chars clamped to the
            // text bounds; either walker gives -1 for a split surrogate pair, which aborts.
            if (inCodePoints) {
                deleteStart = getOffsetBeforeDeletingCodePoints(
                    text, deleteStart, Math.max(startOffsetOfDeletion, 0)
                )
                deleteEnd = getOffsetAfterDeletingCodePoints(
                    text, deleteEnd, Math.max(endOffsetOfDeletion, 0)
                )
                if (deleteStart == -1 || deleteEnd == -1) {
                    return false
                }
            } else {
                deleteStart = Math.max(0, deleteStart - startOffsetOfDeletion)
                deleteEnd = Math.min(text.length, deleteEnd + endOffsetOfDeletion)
            }

            // Each AtomicSpan found widens the range to that span's full bounds, so a span is
            // removed whole. Example: cursor 10 with offsets 1 and 0 gives 9 to 10, and a span
            // over 5 to 12 widens it to 5 to 12. With no span nothing is deleted and false is
            // returned.
            val spans = text.getSpans(deleteStart, deleteEnd, AtomicSpan::class.java)
            if (spans != null && spans.size > 0) {
                for (span in spans) {
                    val spanStart = text.getSpanStart(span)
                    val spanEnd = text.getSpanEnd(span)
                    deleteStart = Math.min(spanStart, deleteStart)
                    deleteEnd = Math.max(spanEnd, deleteEnd)
                }
                deleteStart = Math.max(deleteStart, 0)
                deleteEnd = Math.min(deleteEnd, text.length)
                editor.beginBatchEdit()
                text.delete(deleteStart, deleteEnd)
                editor.endBatchEdit()
                return true
            }
            return false
        }

        // Walks back over count code points; -1 when the offset is invalid or a surrogate pair is broken.
        private fun getOffsetBeforeDeletingCodePoints(text: Editable, offset: Int, count: Int): Int {
            var start = offset
            var remaining = count
            if (start < 0 || text.length < start || remaining < 0) {
                return -1
            }
            // A low surrogate must be preceded by a high one, and a lone high surrogate is
            // rejected. Example: in a followed by one surrogate pair, offset 3 and count 1 see the
            // low at 2, then the high at 1, and return 1. Running past the start returns 0.
            var waitingForHigh = false
            while (true) {
                if (remaining == 0) {
                    return start
                }
                start--
                if (start < 0) {
                    return if (waitingForHigh) -1 else 0
                }
                val c = text[start]
                if (waitingForHigh) {
                    if (!Character.isHighSurrogate(c)) {
                        return -1
                    }
                    remaining--
                    waitingForHigh = false
                } else if (!Character.isSurrogate(c)) {
                    remaining--
                } else if (Character.isHighSurrogate(c)) {
                    return -1
                } else {
                    waitingForHigh = true
                }
            }
        }

        // Walks forward over count code points; -1 when the offset is invalid or a surrogate pair is broken.
        private fun getOffsetAfterDeletingCodePoints(text: Editable, offset: Int, count: Int): Int {
            var end = offset
            var remaining = count
            val length = text.length
            if (end < 0 || length < end || remaining < 0) {
                return -1
            }
            // A high surrogate must be followed by a low one, and a lone low surrogate is
            // rejected. Example: in a surrogate pair followed by b, offset 0 and count 1 pass
            // indices 0 and 1 and return 2. Reaching the end returns the length.
            var waitingForLow = false
            while (true) {
                if (remaining == 0) {
                    return end
                }
                if (end >= length) {
                    return if (waitingForLow) -1 else length
                }
                val c = text[end]
                if (waitingForLow) {
                    if (!Character.isLowSurrogate(c)) {
                        return -1
                    }
                    remaining--
                    end++
                    waitingForLow = false
                } else if (!Character.isSurrogate(c)) {
                    remaining--
                    end++
                } else if (Character.isLowSurrogate(c)) {
                    return -1
                } else {
                    end++
                    waitingForLow = true
                }
            }
        }
    }
}
