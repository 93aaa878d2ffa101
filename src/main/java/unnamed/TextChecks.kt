package unnamed

/** kotlin's isBlank under the project's name. */
object TextChecks {
    /**
     * Whitespace-only and empty text both count as blank.
     */
    fun isBlank(text: String): Boolean = text.isBlank()
}
