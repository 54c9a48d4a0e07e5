/*
 * Holds one migration step: start and end schema versions plus the SQL statements to run, which
 * MigrationImplement reads directly through package access.
 */
package com.jalsario.ai.photo.feature.main.bean.room;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class MigrationBean {
    int startVersion;
    int endVersion;
    String[] sql;

    public MigrationBean(int startVersion, int endVersion, String... sqlList) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
        // Only a null array is rejected; calling with no statements yields an empty array, which
        // is accepted. The message's toString shows both versions with sql=null.
        if (sqlList == null) throw new IllegalArgumentException("sql commend can't be empty:" + this.toString());
        this.sql = sqlList;
    }

    @Override
    public String toString() {
        return "MigrationBean{" +
                "startVersion=" + startVersion +
                ", endVersion=" + endVersion +
                ", sql=" + Arrays.toString(sql) +
                '}';
    }
}
