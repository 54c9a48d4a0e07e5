/*
 * Pools reusable query objects that record argument bindings in per-index arrays and replay them
 * onto a real SQLite program. obtain takes the smallest pooled instance whose capacity fits the
 * argument count, or builds a new one outside the lock. Callers bind values, pass the object as a
 * query, and then call release, which returns it to the shared TreeMap and trims the pool. The
 * TreeMap is keyed by capacity and is guarded by synchronizing on itself.
 */
package app.db.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Keyed by capacity, so the pool holds at most one instance per capacity.
     */
    static final TreeMap<Integer, PooledStatement> statementPool = new TreeMap<>();
    int bindCount;
    final byte[][] blobArgs;
    final int capacity;
    final double[] doubleArgs;
    final long[] longArgs;
    private final int[] bindTypes;
    final String[] stringArgs;
    private volatile String sql;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // SQLite bind indexes start at 1, so each array gets one extra slot and index 0 stays
        // unused; a capacity of 3 gives arrays of length 4.
        int length = capacity + 1;
        this.bindTypes = new int[length];
        this.longArgs = new long[length];
        this.doubleArgs = new double[length];
        this.stringArgs = new String[length];
        this.blobArgs = new byte[length][];
    }

    // Reuses the smallest pooled instance with enough capacity, or creates a new one.
    public static PooledStatement obtain(String sql, int argCount) {
        TreeMap<Integer, PooledStatement> treeMap = statementPool;
        synchronized (treeMap) {
            // Takes the smallest capacity of at least argCount: asking for 3 with 2 and 5 pooled takes 5.
            Map.Entry<Integer, PooledStatement> ceilingEntry = treeMap.ceilingEntry(Integer.valueOf(argCount));
            if (ceilingEntry != null) {
                treeMap.remove(ceilingEntry.getKey());
                PooledStatement value = ceilingEntry.getValue();
                value.init(sql, argCount);
                return value;
            }
        }
        // A new instance is sized exactly to argCount, so it fits this request and, once released,
        // any later request of that size or smaller.
        PooledStatement pooledStatement = new PooledStatement(argCount);
        pooledStatement.init(sql, argCount);
        return pooledStatement;
    }

    // Once the pool holds more than 15 entries, drops the largest ones down to 10.
    private static void trimPool() {
        TreeMap<Integer, PooledStatement> treeMap = statementPool;
        // The excess over 10 is computed before the size check; with 18 entries it is 8, so the
        // eight largest capacities are removed and 10 remain.
        int size = treeMap.size() - 10;
        if (treeMap.size() <= 15) {
            return;
        }
        // Walking the keys in descending order drops the largest instances first, which frees the
        // most array memory.
        Iterator<Integer> it = treeMap.descendingKeySet().iterator();
        while (true) {
            int i = size - 1;
            if (size > 0) {
                it.next();
                it.remove();
                size = i;
            } else {
                return;
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.bindCount;
    }

    @Override
    public void clearBindings() {
        // Type code 1 is the null marker, so every slot reads as null afterwards; the long and
        // double arrays keep their old values, but bindTo never reads them for a slot marked null.
        Arrays.fill(this.bindTypes, 1);
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }

    /**
     * bindCount can be below capacity when a larger pooled instance is reused, and it limits how
     * many slots getArgCount and bindTo report.
     */
    void init(String sql, int argCount) {
        this.sql = sql;
        this.bindCount = argCount;
    }

    public void release() {
        TreeMap<Integer, PooledStatement> treeMap = statementPool;
        synchronized (treeMap) {
            // put replaces any instance already pooled under the same capacity, so that instance
            // falls out of the pool.
            treeMap.put(Integer.valueOf(this.capacity), this);
            trimPool();
        }
    }

    @Override
    public void bindLong(int i, long j) {
        // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; bindTo reads them back to
        // choose the matching bind call.
        this.bindTypes[i] = 2;
        this.longArgs[i] = j;
    }

    @Override
    public void bindDouble(int i, double d) {
        this.bindTypes[i] = 3;
        this.doubleArgs[i] = d;
    }

    @Override
    public void bindString(int i, String value) {
        this.bindTypes[i] = 4;
        this.stringArgs[i] = value;
    }

    @Override
    public void bindBlob(int i, byte[] value) {
        this.bindTypes[i] = 5;
        this.blobArgs[i] = value;
    }

    @Override
    public void bindNull(int i) {
        this.bindTypes[i] = 1;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Replays only indexes 1 through bindCount, so slots above the current argument count are
        // skipped even when the arrays are larger.
        for (int i = 1; i <= this.bindCount; i++) {
            int type = this.bindTypes[i];
            if (type == 1) {
                program.bindNull(i);
            } else if (type == 2) {
                program.bindLong(i, this.longArgs[i]);
            } else if (type == 3) {
                program.bindDouble(i, this.doubleArgs[i]);
            } else if (type == 4) {
                program.bindString(i, this.stringArgs[i]);
            } else if (type == 5) {
                program.bindBlob(i, this.blobArgs[i]);
            }
        }
    }
}
