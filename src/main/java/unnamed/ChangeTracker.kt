package unnamed

/**
 * The database's change tracker (Room's InvalidationTracker) on its trigger-based implementation.
 * A refresh first makes sure the database is open, and when tables changed it moves the
 * database's change counter, so the observing queries run again.
 */
class ChangeTracker(database: RoomDatabase, @JvmField val implementation: LocationDao) {
    /**
     * Reading writableDatabase opens the database if it is not open yet.
     */
    @JvmField val onRefreshScheduled: () -> Unit = { database.writableDatabase }
    /**
     * An empty set of changed tables leaves the change counter alone.
     */
    @JvmField val onRefreshCompleted: (Set<Int>) -> Unit = { changed -> if (changed.isNotEmpty()) database.markChanged() }
}
