/*
 * Stores and reads colorPalette rows, each a color with a template key, through Room. The
 * constructor builds one insert adapter and one delete adapter, and each binds color to parameter
 * 1 and templateKey to parameter 2, with NULL for a null key. insert and delete each run in their
 * own transaction. The two queries bind their arguments into a pooled statement, read the cursor
 * by column name, and close the cursor and release the statement in finally blocks.
 */
package app.makeup;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalsario.ai.photo.feature.main.bean.ColorPalette;
import com.jalsario.ai.photo.feature.main.bean.ColorPaletteDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ColorPaletteDaoImpl extends ColorPaletteDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ColorPalette> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<ColorPalette> deletionAdapter;

    public ColorPaletteDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ColorPalette>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE skips, without error, a row that would break a uniqueness constraint
                // on the table.
                return "INSERT OR IGNORE INTO `colorPalette` (`color`,`templateKey`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ColorPalette value) {
                statement.bindLong(1, value.color);
                if (value.templateKey == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.templateKey);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ColorPalette>(database) {
            @Override
            public String createQuery() {
                // In SQL, "templateKey = NULL" is never true, so a palette with a null key matches
                // no row and deletes nothing.
                return "DELETE FROM `colorPalette` WHERE `color` = ? AND `templateKey` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ColorPalette value) {
                statement.bindLong(1, value.color);
                if (value.templateKey == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.templateKey);
                }
            }
        };
    }

    /**
     * No type converters are needed, since both columns are plain int and text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final ColorPalette palette) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(palette);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final ColorPalette palette) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns the number of deleted rows, which is dropped; deleting a row that is
            // not there is not an error.
            deletionAdapter.handle(palette);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ColorPalette> queryByKey(String templateKey) {
        // A null key is bound as NULL, and "= NULL" never matches, so the result is an empty list
        // rather than the rows with no key.
        final String _sql = "select * from colorPalette where templateKey=?";
        // The statement comes from a shared pool with one argument slot and must be released,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (templateKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, templateKey);
        }
        database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Throws IllegalArgumentException if the result has no such column.
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfTemplateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "templateKey");
            // The row count sets the list capacity up front.
            final List<ColorPalette> _result = new ArrayList<ColorPalette>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ColorPalette _item;
                _item = new ColorPalette();
                _item.color = _cursor.getInt(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfTemplateKey)) {
                    _item.templateKey = null;
                } else {
                    _item.templateKey = _cursor.getString(_cursorIndexOfTemplateKey);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ColorPalette queryByKey(String templateKey, int color) {
        // Returns the first matching row or null; any further rows with the same key and color are
        // ignored.
        final String _sql = "select * from colorPalette where templateKey=? and color=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (templateKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, templateKey);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, color);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfTemplateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "templateKey");
            final ColorPalette _result;
            if (_cursor.moveToFirst()) {
                _result = new ColorPalette();
                _result.color = _cursor.getInt(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfTemplateKey)) {
                    _result.templateKey = null;
                } else {
                    _result.templateKey = _cursor.getString(_cursorIndexOfTemplateKey);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
