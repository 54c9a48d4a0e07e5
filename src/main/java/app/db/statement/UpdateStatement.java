package app.db.statement;

import androidx.room.h0_2;
import sqlite.SqlStatement;

public abstract class UpdateStatement<T> extends SharedStatement {
    protected abstract void bind(SqlStatement statement, T obj);

    /**
     * Binds one object and returns executeUpdate's result; the statement is released even if
     * either step throws.
     */
    public final int executeSingle(T t) {
        SqlStatement acquire = acquire();
        try {
            bind(acquire, t);
            return acquire.executeUpdate();
        } finally {
            release(acquire);
        }
    }

    public UpdateStatement(h0_2 database) {
        super(database);
    }
}
