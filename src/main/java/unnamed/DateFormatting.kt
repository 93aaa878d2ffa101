package unnamed

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Shows an ISO-8601 instant as Korean local time ("2024-05-01 09:30"); text that isn't one stays as it is. */
object DateFormatting {
    private val FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Seoul"))

    fun format(value: String?): String {
        // Null or blank input shows as "-".
        if (value.isNullOrBlank()) return "-"
        // Instant.parse needs an offset or Z, so a local timestamp is returned unchanged.
        return runCatching { FORMAT.format(Instant.parse(value)) }.getOrDefault(value)
    }
}
