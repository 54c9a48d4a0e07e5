/*
 * Runs a subclass's insert SQL for one entity or many, binding each entity through the abstract
 * bind and executing it on a statement borrowed from SharedStatement.
 */
package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertStatement<T> extends SharedStatement {
    protected abstract void bind(SupportSQLiteStatement statement, T entity);

    public final void executeAll(Iterable<? extends T> entities) {
        // One statement is acquired for the whole batch and rebound for each entity, so the SQL is
        // compiled at most once per call; the finally block returns it even if an insert throws
        // partway through.
        SupportSQLiteStatement statement = acquire();
        try {
            for (T entity : entities) {
                bind(statement, entity);
                statement.executeInsert();
            }
        } finally {
            release(statement);
        }
    }

    public final void executeOne(T entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    public InsertStatement(RoomDatabase database) {
        super(database);
    }
}
