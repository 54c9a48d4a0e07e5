/*
 * Gives subclasses a compiled SQLite statement that is reused across calls. An atomic flag grants
 * the cached statement to one caller at a time, and concurrent callers get a freshly compiled one.
 * Callers must pair acquire with release, passing back the same statement.
 */
package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {
    private volatile SupportSQLiteStatement cachedStatement;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private final RoomDatabase database;

    protected abstract String getSql();

    public SharedStatement(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement createStatement() {
        return this.database.compileStatement(getSql());
    }

    private SupportSQLiteStatement obtainStatement(boolean useCached) {
        if (useCached) {
            // Only the caller that won the flag gets here, so two threads never compile the cached
            // statement at once.
            if (this.cachedStatement == null) {
                this.cachedStatement = createStatement();
            }
            return this.cachedStatement;
        }
        return createStatement();
    }

    protected void verifyNotSuspended() {
        this.database.assertNotMainThread();
    }

    public SupportSQLiteStatement acquire() {
        verifyNotSuspended();
        // compareAndSet succeeds only when the flag was false, so the first caller takes the
        // cached statement and locks it, while any overlapping caller gets a separate compile.
        return obtainStatement(this.inUse.compareAndSet(false, true));
    }

    public void release(SupportSQLiteStatement statement) {
        // Fresh statements fail this identity check and leave the flag as it is, so only the
        // holder of the cached statement frees it.
        if (statement == this.cachedStatement) {
            this.inUse.set(false);
        }
    }
}
