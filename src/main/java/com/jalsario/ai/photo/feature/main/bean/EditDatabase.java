/*
 * Abstract Room database whose only data access object is colorPaletteDao; EditDatabase_Impl
 * implements it.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.room.RoomDatabase;

public abstract class EditDatabase extends RoomDatabase {
    public abstract ColorPaletteDao colorPaletteDao();
}
