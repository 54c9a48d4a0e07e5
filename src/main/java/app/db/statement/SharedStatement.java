package app.db.statement;

import androidx.room.h0_2;
import sqlite.SqlStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {
    private volatile SqlStatement cachedStatement;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private final h0_2 database;

    protected abstract String getSql();

    public SharedStatement(h0_2 database) {
        this.database = database;
    }

    private SqlStatement createStatement() {
        return this.database.g(getSql());
    }

    private SqlStatement obtainStatement(boolean z) {
        if (z) {
            if (this.cachedStatement == null) {
                this.cachedStatement = createStatement();
            }
            return this.cachedStatement;
        }
        return createStatement();
    }

    protected void verifyNotSuspended() {
        this.database.c();
    }

    public SqlStatement acquire() {
        verifyNotSuspended();
        // Only the caller that flips inUse from false to true gets the cached statement;
        // concurrent callers get a fresh one.
        return obtainStatement(this.inUse.compareAndSet(false, true));
    }

    public void release(SqlStatement statement) {
        // Fresh statements just fall out here; only the cached one clears inUse.
        if (statement == this.cachedStatement) {
            this.inUse.set(false);
        }
    }
}
