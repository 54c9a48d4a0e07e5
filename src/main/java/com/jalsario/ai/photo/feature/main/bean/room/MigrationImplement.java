/*
 * Room Migration built from a MigrationBean's start and end versions; it runs the bean's SQL
 * statements in array order.
 */
package com.jalsario.ai.photo.feature.main.bean.room;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Keep
public class MigrationImplement extends Migration {
    private final String[] sql;

    public MigrationImplement(MigrationBean bean) {
        super(bean.startVersion, bean.endVersion);
        this.sql = bean.sql;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        for (String s : sql) {
            // Null or empty entries are skipped. A failing statement throws from execSQL, and the
            // statements after it do not run.
            if (!TextUtils.isEmpty(s)) database.execSQL(s);
        }
    }
}
