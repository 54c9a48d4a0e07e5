package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertStatement<T> extends SharedStatement {
    protected abstract void bind(SupportSQLiteStatement statement, T t);

    /**
     * One acquired statement is rebound and run for each element; an empty iterable runs no
     * insert.
     */
    public final void executeAll(Iterable<? extends T> iterable) {
        SupportSQLiteStatement acquire = acquire();
        try {
            for (T t : iterable) {
                bind(acquire, t);
                acquire.executeInsert();
            }
        } finally {
            // If an insert throws mid-loop, earlier rows are not undone here, and the statement is
            // still released.
            release(acquire);
        }
    }

    public final void executeOne(T t) {
        SupportSQLiteStatement acquire = acquire();
        try {
            bind(acquire, t);
            acquire.executeInsert();
        } finally {
            release(acquire);
        }
    }

    public InsertStatement(RoomDatabase database) {
        super(database);
    }
}
