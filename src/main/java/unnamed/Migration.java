/*
 * Base for schema migrations from startVersion to endVersion. A subclass overrides whichever
 * migrate overload its database path calls, and the defaults throw NotImplementedError.
 */
package unnamed;

/**
 * Defines a migration between two schema versions.
 */
public abstract class Migration {

    /**
     * The start version of the schema.
     */
    public final int startVersion;

    /**
     * The end version of the schema.
     */
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public void migrate(SupportSQLiteDatabase database) {
        // By default this throws, so a subclass used with a SupportSQLiteDatabase must override
        // it.
        throw new kotlin.NotImplementedError("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.");
    }

    public void migrate(DatabaseConnection connection) {
        // The parameter is already a DatabaseConnection, so this test fails only for null.
        // Otherwise the call goes to the other overload with connection.database.
        if (connection instanceof DatabaseConnection) {
            migrate(connection.database);
            return;
        }
        throw new kotlin.NotImplementedError("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.");
    }
}
