package unnamed

import android.content.Context

/** Collects the migrations of a database and builds it on a framework open helper. */
class DatabaseBuilder<T : RoomDatabase>(
    private val context: Context,
    private val klass: Class<T>,
    private val name: String,
) {
    /**
     * Handed to init in the order they were added.
     */
    private val migrations = ArrayList<Migration>()

    fun addMigration(migration: Migration): DatabaseBuilder<T> {
        migrations.add(migration)
        return this
    }

    /** The database class needs a no-argument constructor. The file is opened on first use. */
    fun build(): T {
        // Reflection fails here for a class without an accessible no-argument constructor.
        val database = klass.getDeclaredConstructor().newInstance()
        // Processor's open-helper factory does not depend on its kind.
        database.init(context, name, migrations, Processor.KIND_1)
        return database
    }
}
