/*
 * Wraps each MigrationBean in a MigrationImplement, keeping array order. An empty input gives an
 * empty array, and a null input throws NullPointerException.
 */
package com.jalsario.ai.photo.feature.main.bean.room;

import androidx.room.migration.Migration;

public class MigrationFactory {
    public static Migration[] createMigrations(MigrationBean[] beanArray) {
        if (beanArray.length == 0) return new Migration[0];

        Migration[] arr = new Migration[beanArray.length];
        for (int i = 0; i < beanArray.length; i++) {
            arr[i] = new MigrationImplement(beanArray[i]);
        }
        return arr;
    }
}
