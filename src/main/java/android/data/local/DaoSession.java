/*
 * Built by DaoMaster.newSession for DaoManager: copies the ItemModel table config, gives it an
 * identity scope and builds the DAO on it. With the Session scope, loading the same row twice in
 * one session returns the same ItemModel object.
 */
package android.data.local;

import com.gartevan.wecare.watch.chat.ItemModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the chat database, written as greenDAO's generator writes it: holds the DAO of each entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig itemModelDaoConfig;

    private final ItemModelDao itemModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that each session has its own identity scope instead of sharing the master's.
        itemModelDaoConfig = daoConfigMap.get(ItemModelDao.class).clone();
        itemModelDaoConfig.initIdentityScope(type);

        itemModelDao = new ItemModelDao(itemModelDaoConfig, this);

        // Registration lets the session's generic insert and load calls find this DAO for
        // ItemModel.
        registerDao(ItemModel.class, itemModelDao);
    }

    public ItemModelDao getItemModelDao() {
        return itemModelDao;
    }
}
