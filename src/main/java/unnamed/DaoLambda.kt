package unnamed

/**
 * The app's DAO statements (Room-generated DAO lambdas merged into one class); [variant] picks the
 * statement and [run] executes it on the database that DatabaseOperations.perform is given.
 * 0 stamps [incidentId] with [receivedAt]; 1 forgets push messages received before [cutoff];
 * 3 reads the push receive times of the ids in [items] with the SQL in [subject];
 * 4 upserts the rows in [items] through the IncidentDao in [subject]; 5 records [entity] once
 * through [dao].
 */
class DaoLambda<R>(@JvmField val variant: Int) {
    /**
     * Only the fields of the chosen variant are set; reading an unset lateinit throws.
     */
    lateinit var dao: IncidentDao
    lateinit var entity: ReceivedMessage
    lateinit var incidentId: String
    var receivedAt = 0L
    var cutoff = 0L
    var subject: Any? = null
    var items: Any? = null

    /** An incident's stored push receive time. */
    data class Receipt(val id: String, val pushReceivedAtMillis: Long?)

    /**
     * Variants 0 and 1 give the number of rows changed, 3 the receipts read, 4 the receipts of the
     * rows written, 5 the new row id or -1 when the message id was already recorded.
     */
    fun run(db: RoomDatabase): R {
        val result: Any = when (variant) {
            0 -> IncidentDao(db).markPushReceived(incidentId, receivedAt)
            1 -> IncidentDao(db).deleteMessagesBefore(cutoff)
            // One bind argument per id, so subject's placeholders must match the count of items.
            // Column 1 may be null.
            3 -> db.writableDatabase.query(subject as String, *(items as List<*>).map { it.toString() }.toTypedArray())
                .use { c -> List(c.count) { c.moveToNext(); Receipt(c.getString(0), if (c.isNull(1)) null else c.getLong(1)) } }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val rows = items as List<IncidentRow>
                (subject as IncidentDao).upsert(rows)
                // Echoes the input rows; nothing is read back after the upsert.
                rows.map { Receipt(it.id, it.pushReceivedAtMillis) }
            }
            5 -> dao.insertReceivedMessage(entity.messageId, entity.incidentId, entity.receivedAt)
            else -> throw IllegalArgumentException("Unknown DaoLambda variant $variant")
        }
        /**
         * Unchecked cast: a caller that expects the wrong R fails only where it uses the value.
         */
        @Suppress("UNCHECKED_CAST")
        return result as R
    }
}
