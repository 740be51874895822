package android.data.local;

import android.content.Context;

/**
 * Opens the chat database ("chat.db") of the application once and hands out its session.
 */
public class DaoManager {
    private static final String DB_NAME = "chat.db";
    private static DaoManager instance;
    private Context context;
    private DaoSession daoSession;

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    /**
     * Opens the database the first time, and again only for another application context.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (daoSession == null || app != this.context) {
            this.context = app;
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(app, DB_NAME).getWritableDb()).newSession();
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
