package unnamed

/** The context key of the transaction element. */
object TransactionContextElement {
    /**
     * Shares DispatcherElement's key, so both occupy one slot of a coroutine context.
     */
    @JvmField val KEY = DispatcherElement.Key
}
