/*
 * Opens the SDK's SQLite database, whose file name is taken from AppConfig, and creates the single
 * failedaction table for queued failed actions.
 */
package jp.co.valvilio.reward.rewardsdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;

/**
 * The SDK database ("rewardtable"), holding the "failedaction" table of FailedActionStore.
 */
public class ActionDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number triggers onUpgrade, which drops every stored failed action.
     */
    private static final int VERSION = 1;

    public ActionDatabase(Context context) {
        // Keeps only the application context, not the caller's context.
        super(context.getApplicationContext(), AppConfig.getInstance().getValue("rewardtable"), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE failedaction (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "actioncode TEXT, date TEXT, signature TEXT, option TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade does not migrate data: any rows from the old schema are discarded.
        db.execSQL("DROP TABLE IF EXISTS failedaction");
        onCreate(db);
    }
}
