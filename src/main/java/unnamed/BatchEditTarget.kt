package unnamed

/** An editor that groups several text changes into one batch. */
interface BatchEditTarget {
    /**
     * Changes made between beginBatchEdit and the matching endBatchEdit form one batch.
     */
    fun beginBatchEdit()
    fun endBatchEdit()
}
