package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

/** The project's database handle over a framework SQLiteDatabase; statements take bound arguments. */
public class SupportSQLiteDatabase {

    private final SQLiteDatabase db;

    public SupportSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public Cursor query(String sql, String... args) {
        // Each argument binds to a ? placeholder as a string.
        return db.rawQuery(sql, args);
    }

    /** Runs an INSERT; returns the new row id, or -1 when no row was added. */
    public long insert(String sql, Object... args) {
        // try-with-resources closes the compiled statement even when the insert throws.
        try (SQLiteStatement statement = bind(sql, args)) {
            return statement.executeInsert();
        }
    }

    /** Runs an UPDATE or DELETE; returns the number of rows changed. */
    public int updateOrDelete(String sql, Object... args) {
        // The statement is closed whether or not the update succeeds.
        try (SQLiteStatement statement = bind(sql, args)) {
            return statement.executeUpdateDelete();
        }
    }

    private SQLiteStatement bind(String sql, Object[] args) {
        SQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // Bind indexes start at 1, so args[i] fills placeholder i + 1.
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
        }
        return statement;
    }

    /** IMMEDIATE takes the write lock at once; DEFERRED waits for the first statement. */
    public void beginTransaction(ExecPolicy policy) {
        if (policy == ExecPolicy.IMMEDIATE) {
            db.beginTransactionNonExclusive();
        } else if (Build.VERSION.SDK_INT >= 35) {
            // Non-IMMEDIATE policies on API 35+ open a read-only transaction, so statements inside
            // must only read.
            db.beginTransactionReadOnly();
        } else {
            // Before API 35 a non-IMMEDIATE policy still opens a writable transaction.
            db.beginTransactionNonExclusive();
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        // Commits only if setTransactionSuccessful ran since the begin; otherwise the work rolls
        // back.
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }
}
