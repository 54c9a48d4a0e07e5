package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class UpdateStatement<T> extends SharedStatement {
    protected abstract void bind(SupportSQLiteStatement statement, T obj);

    /**
     * Binds one object and returns executeUpdate's result; the statement is released even if
     * either step throws.
     */
    public final int executeSingle(T t) {
        SupportSQLiteStatement acquire = acquire();
        try {
            bind(acquire, t);
            return acquire.executeUpdateDelete();
        } finally {
            release(acquire);
        }
    }

    public UpdateStatement(RoomDatabase database) {
        super(database);
    }
}
