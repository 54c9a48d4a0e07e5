package app.db.statement;

import androidx.room.h0_2;
import sqlite.SqlStatement;

public abstract class InsertStatement<T> extends SharedStatement {
    protected abstract void bind(SqlStatement statement, T t);

    /**
     * One acquired statement is rebound and run for each element; an empty iterable runs no
     * insert.
     */
    public final void executeAll(Iterable<? extends T> iterable) {
        SqlStatement acquire = acquire();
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
        SqlStatement acquire = acquire();
        try {
            bind(acquire, t);
            acquire.executeInsert();
        } finally {
            release(acquire);
        }
    }

    public InsertStatement(h0_2 database) {
        super(database);
    }
}
