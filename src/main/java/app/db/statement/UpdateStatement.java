/*
 * Runs a subclass's update or delete SQL for a single entity on a statement from SharedStatement
 * and returns the number of rows it affected.
 */
package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class UpdateStatement<T> extends SharedStatement {
    protected abstract void bind(SupportSQLiteStatement statement, T entity);

    public final int executeSingle(T entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }

    public UpdateStatement(RoomDatabase database) {
        super(database);
    }
}
