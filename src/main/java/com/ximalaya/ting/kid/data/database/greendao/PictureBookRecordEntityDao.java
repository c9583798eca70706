/*
 * Maps PictureBookRecordEntity to its table for greenDAO. The Properties ordinals, the 1-based
 * statement bind indices and the 0-based cursor offsets all follow the same column order: _id,
 * PAGE, TIMESTAMP. greenDAO's AbstractDao calls these overrides to insert, load and update rows.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table "PICTURE_BOOK_RECORD_ENTITY".
 */
public class PictureBookRecordEntityDao extends AbstractDao<PictureBookRecordEntity, Long> {

    public static final String TABLENAME = "PICTURE_BOOK_RECORD_ENTITY";

    public static class Properties {
        /**
         * _id is the primary key and holds the entity's id; it is nullable, unlike PAGE and
         * TIMESTAMP.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Page = new Property(1, int.class, "page", false, "PAGE");
        public static final Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    }

    public PictureBookRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The NOT NULL columns match the entity's primitive page and timestamp; _id, as INTEGER
        // PRIMARY KEY, is SQLite's row id.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY, \"PAGE\" INTEGER NOT NULL, \"TIMESTAMP\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PictureBookRecordEntity entity) {
        // Statements are reused, so bindings are cleared first; with a null id, column 1 stays
        // unbound, binds as NULL, and SQLite picks the row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPage());
        stmt.bindLong(3, entity.getTimestamp());
    }

    /**
     * Same binding for the platform statement type; the two overloads must stay in step.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PictureBookRecordEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPage());
        stmt.bindLong(3, entity.getTimestamp());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PictureBookRecordEntity readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset: offset 0 gives _id at 0, PAGE at 1 and TIMESTAMP at
        // 2.
        return new PictureBookRecordEntity(readKey(cursor, offset), cursor.getInt(offset + 1), cursor.getLong(offset + 2));
    }

    @Override
    protected void readEntity(Cursor cursor, PictureBookRecordEntity entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setPage(cursor.getInt(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PictureBookRecordEntity entity, long rowId) {
        // After an insert, the generated row id is written back, so the entity then has a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PictureBookRecordEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(PictureBookRecordEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
