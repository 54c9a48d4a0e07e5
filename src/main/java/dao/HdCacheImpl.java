/*
 * Stores and reads cached HD address rows in the hd_images SQLite table using Room's runtime
 * helpers. Writes go through one insertion adapter whose statement replaces any row that clashes
 * with a table constraint. Each read builds a pooled query, binds its arguments and passes it to
 * read, which turns every cursor row into a CachedHd and then frees both the cursor and the query.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.CachedHd;

/**
 * HdCache on the hd_images table of AiCacheDatabase, written the way Room writes its DAOs.
 */
public final class HdCacheImpl implements HdCache {
	private final RoomDatabase db;
	private final EntityInsertionAdapter<CachedHd> insertion;

	public HdCacheImpl(RoomDatabase db) {
		this.db = db;
		this.insertion = new EntityInsertionAdapter<CachedHd>(db) {
			@Override
			protected String createQuery() {
				return "INSERT OR REPLACE INTO `hd_images` (`orderId`,`identify`,`url`) VALUES (?,?,?)";
			}

			@Override
			protected void bind(SupportSQLiteStatement statement, CachedHd entity) {
				statement.bindLong(1, entity.getOrderId());
				statement.bindString(2, entity.getToken());
				statement.bindString(3, entity.getHd());
			}
		};
	}

	@Override
	public List<CachedHd> getByOrderId(long orderId) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM hd_images WHERE orderId = ?", 1);
		query.bindLong(1, orderId);
		return read(query);
	}

	@Override
	public CachedHd get(long orderId, String token) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM hd_images WHERE orderId = ? AND identify = ?", 2);
		query.bindLong(1, orderId);
		query.bindString(2, token);
		// When several rows match, only the first in cursor order is returned; no match gives
		// null.
		List<CachedHd> rows = read(query);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public void insertAll(List<CachedHd> list) {
		// All rows commit together in one transaction; if insert throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every row in the batch.
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			insertion.insert(list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Consumes the query: it is released to Room's pool in the finally block, so callers must not
	 * reuse it afterwards.
	 */
	private List<CachedHd> read(RoomSQLiteQuery query) {
		db.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(db, query, false, null);
		try {
			// Indexes are looked up once before the loop; a missing column throws
			// IllegalArgumentException before any row is read.
			int orderId = cursor.getColumnIndexOrThrow("orderId");
			int identify = cursor.getColumnIndexOrThrow("identify");
			int url = cursor.getColumnIndexOrThrow("url");
			List<CachedHd> rows = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				rows.add(new CachedHd(cursor.getLong(orderId), cursor.getString(identify), cursor.getString(url)));
			}
			return rows;
		} finally {
			cursor.close();
			query.release();
		}
	}

	/**
	 * The entity needs no type converters, so the list is empty.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
