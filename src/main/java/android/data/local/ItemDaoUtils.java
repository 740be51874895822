/*
 * Wraps the DAO session from DaoManager to store, change, remove and read ItemModel rows. Each
 * method fetches the session anew through mManager. Multi-row insert and delete run inside one
 * transaction, and most write methods turn exceptions into a false return. The single-row insert
 * and the query methods do not catch anything, so their exceptions reach the caller.
 */
package android.data.local;

import android.content.Context;
import android.util.Log;

import com.gartevan.wecare.watch.chat.ItemModel;

import java.util.List;

public class ItemDaoUtils {
    private static final String TAG = ItemDaoUtils.class.getSimpleName();
    private DaoManager mManager;

    /**
     * init is called with the context on every construction, before any method can reach
     * getDaoSession.
     */
    public ItemDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    public boolean insert(ItemModel itemModel) {
        // A row id of -1 maps to false and any other id maps to true. Exceptions are not caught
        // here. Calling toString in the log line throws if itemModel is null.
        boolean flag = mManager.getDaoSession().getItemModelDao().insert(itemModel) == -1 ? false : true;
        Log.i(TAG, "insert ItemModel :" + flag + "-->" + itemModel.toString());
        return flag;
    }

    /**
     * insertOrReplace overwrites a row that already has the same key instead of failing. An empty
     * list returns true having written nothing. A null list or a failing row throws inside
     * runInTx, so the transaction is not committed and the method returns false.
     */
    public boolean insert(final List<ItemModel> itemModelList) {
        boolean flag = false;
        try {
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (ItemModel itemModel : itemModelList) {
                        mManager.getDaoSession().insertOrReplace(itemModel);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * true only means no exception was thrown. It does not confirm that a row was changed.
     */
    public boolean updateItemModel(ItemModel itemModel) {
        boolean flag = false;
        try {
            mManager.getDaoSession().update(itemModel);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteItemModel(ItemModel itemModel) {
        boolean flag = false;
        try {
            mManager.getDaoSession().delete(itemModel);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * All deletes share one transaction. If any one of them throws, none is committed and the
     * method returns false.
     */
    public boolean deleteItemModel(final List<ItemModel> itemModelList) {
        boolean flag = false;
        try {
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (ItemModel itemModel : itemModelList) {
                        mManager.getDaoSession().delete(itemModel);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean deleteAll() {
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(ItemModel.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<ItemModel> queryAllItemModel() {
        return mManager.getDaoSession().loadAll(ItemModel.class);
    }

    public ItemModel queryItemModelById(long key) {
        // greenDAO's load returns null when no row has this key.
        return mManager.getDaoSession().load(ItemModel.class, key);
    }

    public List<ItemModel> queryByNativeSql(String sql, String[] conditions) {
        // The sql text goes into greenDAO's raw query for this entity, and conditions fill its ?
        // placeholders in order.
        return mManager.getDaoSession().queryRaw(ItemModel.class, sql, conditions);
    }
}
