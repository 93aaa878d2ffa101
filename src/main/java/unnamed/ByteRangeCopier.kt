package unnamed

/** Copies length bytes of an array starting at from. */
interface ByteRangeCopier {
    /**
     * The result is a new array of length bytes, from original[from] to original[from + length -
     * 1].
     */
    fun copyRange(original: ByteArray, from: Int, length: Int): ByteArray
}
