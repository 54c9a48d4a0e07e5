/*
 * Creates one app-wide holder whose constructor opens a Room EditDatabase. The database file lives
 * in a per-country folder under the app's external files directory. getInstance is synchronized,
 * so concurrent first calls still build a single holder and database. The build registers one
 * migration and allows queries on the main thread.
 */
package app.config;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;

import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.main.bean.EditDatabase;
import com.jalsario.ai.photo.feature.main.bean.room.MigrationBean;
import com.jalsario.ai.photo.feature.main.bean.room.MigrationFactory;

import java.io.File;
import java.util.Locale;

public class EditDatabaseHolder {
    public EditDatabase database;

    private EditDatabaseHolder() {
        initDatabase(AIApplication.getInstance());
    }

    public static synchronized EditDatabaseHolder getInstance() {
        if (instance == null) {
            instance = new EditDatabaseHolder();
        }
        return instance;
    }

    /**
     * Any open database is closed first, so a repeat call replaces it rather than leaving two
     * open. With a default locale of en_US, the file is <external files>/database/US/edit.db.
     */
    private synchronized void initDatabase(Context context) {
        if (database != null) {
            database.close();
        }

        File dir = new File(context.getExternalFilesDir(null), "/database/" + Locale.getDefault().getCountry());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File editDatabase = new File(dir, "/edit.db");
        String databasePath = editDatabase.getAbsolutePath();

        // Upgrading from schema 1 to 2 adds colorPalette, whose rows are unique per color and
        // templateKey pair.
        MigrationBean migrationBean = new MigrationBean(1, 2, "CREATE TABLE IF NOT EXISTS `colorPalette` (`color` INTEGER NOT NULL, `templateKey` TEXT NOT NULL, PRIMARY KEY(`color`, `templateKey`))");
        Migration[] migrations = MigrationFactory.createMigrations(new MigrationBean[]{migrationBean});

        // 使用 databaseBuilder 创建数据库实例
        database = Room.databaseBuilder(AIApplication.getInstance(), EditDatabase.class, databasePath).addMigrations(migrations).allowMainThreadQueries().build();
    }

    private static EditDatabaseHolder instance;
}
