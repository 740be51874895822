/*
 * Maps ItemModel, one stored chat message, to and from the ITEM_MODEL table: DaoMaster calls
 * createTable and dropTable, bindValues fills insert and update statements, and readEntity fills
 * an entity from a cursor row. Columns are addressed by position, so the order in Properties, the
 * CREATE TABLE text, bindValues and readEntity must stay the same. Adding a column means changing
 * all four and raising the schema version, which DevOpenHelper answers by dropping every stored
 * row.
 */
package android.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gartevan.wecare.watch.chat.ItemModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ITEM_MODEL", written as greenDAO's generator writes it for the entity ItemModel.
 */
public class ItemModelDao extends AbstractDao<ItemModel, Long> {

    public static final String TABLENAME = "ITEM_MODEL";

    /**
     * Properties of entity ItemModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the primary key; when it is null on insert, SQLite's AUTOINCREMENT picks the next
         * row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        /**
         * Primitive int properties map to NOT NULL columns, which is why readEntity reads them
         * with getInt and no null check.
         */
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property MessageType = new Property(4, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property AdultId = new Property(5, String.class, "adultId", false, "ADULT_ID");
        public final static Property ChildId = new Property(6, String.class, "childId", false, "CHILD_ID");
        public final static Property Time = new Property(7, String.class, "time", false, "TIME");
        public final static Property Filepath = new Property(8, String.class, "filepath", false, "FILEPATH");
        public final static Property SendState = new Property(9, int.class, "sendState", false, "SEND_STATE");
        public final static Property VoiceTime = new Property(10, int.class, "voiceTime", false, "VOICE_TIME");
        public final static Property PositionState = new Property(11, String.class, "positionState", false, "POSITION_STATE");
        public final static Property Latitude = new Property(12, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(13, String.class, "longitude", false, "LONGITUDE");
        public final static Property CurrAddress = new Property(14, String.class, "currAddress", false, "CURR_ADDRESS");
        public final static Property DeviceAlias = new Property(15, String.class, "deviceAlias", false, "DEVICE_ALIAS");
        public final static Property AreaName = new Property(16, String.class, "areaName", false, "AREA_NAME");
        public final static Property AreaRadius = new Property(17, String.class, "areaRadius", false, "AREA_RADIUS");
    }

    public ItemModelDao(DaoConfig config) {
        super(config);
    }

    public ItemModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; onCreate passes false, so there the table must not exist yet.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"ICON\" TEXT," + // 2: icon
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 4: messageType
                "\"ADULT_ID\" TEXT," + // 5: adultId
                "\"CHILD_ID\" TEXT," + // 6: childId
                "\"TIME\" TEXT," + // 7: time
                "\"FILEPATH\" TEXT," + // 8: filepath
                "\"SEND_STATE\" INTEGER NOT NULL ," + // 9: sendState
                "\"VOICE_TIME\" INTEGER NOT NULL ," + // 10: voiceTime
                "\"POSITION_STATE\" TEXT," + // 11: positionState
                "\"LATITUDE\" TEXT," + // 12: latitude
                "\"LONGITUDE\" TEXT," + // 13: longitude
                "\"CURR_ADDRESS\" TEXT," + // 14: currAddress
                "\"DEVICE_ALIAS\" TEXT," + // 15: deviceAlias
                "\"AREA_NAME\" TEXT," + // 16: areaName
                "\"AREA_RADIUS\" TEXT);"); // 17: areaRadius
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // onUpgrade passes true, so dropping on a database that lacks the table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemModel entity) {
        // greenDAO reuses compiled statements, and bindString skips nulls; without clearing, a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // Bound only when set; left unbound after clearBindings, the parameter is NULL and the row
        // id is assigned on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are one-based, one above the Property ordinal: content, ordinal 1, goes to
        // index 2, and areaRadius, ordinal 17, to 18.
        bindString(stmt, 2, entity.getContent());
        bindString(stmt, 3, entity.getIcon());
        // Ints are always bound, since their columns are NOT NULL.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getMessageType());
        bindString(stmt, 6, entity.getAdultId());
        bindString(stmt, 7, entity.getChildId());
        bindString(stmt, 8, entity.getTime());
        bindString(stmt, 9, entity.getFilepath());
        stmt.bindLong(10, entity.getSendState());
        stmt.bindLong(11, entity.getVoiceTime());
        bindString(stmt, 12, entity.getPositionState());
        bindString(stmt, 13, entity.getLatitude());
        bindString(stmt, 14, entity.getLongitude());
        bindString(stmt, 15, entity.getCurrAddress());
        bindString(stmt, 16, entity.getDeviceAlias());
        bindString(stmt, 17, entity.getAreaName());
        bindString(stmt, 18, entity.getAreaRadius());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemModel entity) {
        // Wraps the platform statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Skipping null leaves the parameter NULL, which depends on the clearBindings call above.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query; the key
        // is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ItemModel readEntity(Cursor cursor, int offset) {
        ItemModel entity = new ItemModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ItemModel entity, int offset) {
        // The isNull check keeps a missing id as null, where getLong would give 0 and make the
        // entity look stored.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check here, since TYPE is NOT NULL.
        entity.setType(cursor.getInt(offset + 3));
        entity.setMessageType(cursor.getInt(offset + 4));
        entity.setAdultId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChildId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilepath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSendState(cursor.getInt(offset + 9));
        entity.setVoiceTime(cursor.getInt(offset + 10));
        entity.setPositionState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLongitude(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCurrAddress(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDeviceAlias(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAreaName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAreaRadius(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected final Long updateKeyAfterInsert(ItemModel entity, long rowId) {
        // Writes the new row id back into the entity, so later updates and deletes by key reach
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ItemModel entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ItemModel entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update calls on this entity.
        return true;
    }
}
