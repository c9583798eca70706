/*
 * Binds one database to its single DAO, the picture book record DAO.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of one records database.
 */
public class DaoSession extends AbstractDaoSession {

    private final PictureBookRecordEntityDao pictureBookRecordEntityDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig config = new DaoConfig(db, PictureBookRecordEntityDao.class);
        // With no identity scope, each load builds fresh entity objects instead of returning
        // cached ones.
        config.initIdentityScope(IdentityScopeType.None);
        pictureBookRecordEntityDao = new PictureBookRecordEntityDao(config, this);
        // Registering by entity class lets the session's generic calls, such as insert(entity),
        // reach this DAO.
        registerDao(PictureBookRecordEntity.class, pictureBookRecordEntityDao);
    }

    public PictureBookRecordEntityDao getPictureBookRecordEntityDao() {
        return pictureBookRecordEntityDao;
    }
}
