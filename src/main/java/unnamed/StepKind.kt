package unnamed

/** What to do with the change tracking of one table: nothing, start it, or stop it. */
enum class StepKind {
    /**
     * The table's tracking already matches what is wanted, so nothing runs.
     */
    NO_OP,
    ADD,
    REMOVE,
}
