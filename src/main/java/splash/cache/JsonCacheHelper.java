/*
 * Stores a single JSON string in a one-table SQLite database. The helper is shared per application
 * context. saveJson deletes every row and inserts the new one inside one transaction, so readers
 * see either the old row or the new one. A version change drops the table and creates it again
 * empty.
 */
package splash.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last splash config JSON in one row of table JSON_CACHE (column JSON).
 */
public class JsonCacheHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "IDO_SPLASH_JSON_CACHE.db";
    private static final int DB_VERSION = 1;
    /**
     * Reads and writes of this field go through the synchronized getInstance.
     */
    private static JsonCacheHelper instance;
    private final Context appContext;

    private JsonCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        appContext = context;
    }

    /**
     * One helper for the application, so the writer and the loader share the same database.
     */
    public static synchronized JsonCacheHelper getInstance(Context context, String name,
                                                           SQLiteDatabase.CursorFactory factory, int version) {
        // name, factory and version are used only when a helper is built; a later call with the
        // same application context returns the existing helper whatever arguments it passes.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new JsonCacheHelper(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    /**
     * dbName and dbVersion let callers pass the same name and version to getInstance.
     */
    public static String dbName() {
        return DB_NAME;
    }

    public static int dbVersion() {
        return DB_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS JSON_CACHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, JSON TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version discards the stored JSON.
        db.execSQL("DROP TABLE IF EXISTS JSON_CACHE");
        onCreate(db);
    }

    /**
     * Replaces the cached JSON: the loader reads only the first row, so one row is kept.
     */
    public boolean saveJson(String json) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("JSON_CACHE", null, null);
            ContentValues values = new ContentValues();
            values.put("JSON", json);
            // AUTOINCREMENT gives each saved row a fresh _id, even after the delete.
            db.insert("JSON_CACHE", null, values);
            db.setTransactionSuccessful();
            return true;
        } finally {
            // If an exception is thrown before setTransactionSuccessful, ending the transaction
            // rolls back the delete and the old row stays.
            db.endTransaction();
        }
    }
}
