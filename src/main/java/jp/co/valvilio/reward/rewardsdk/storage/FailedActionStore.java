/*
 * Keeps actions that could not be sent in the SQLite table failedaction and signs them so that
 * changed rows can be detected. createSignedAction encrypts the action code and the formatted date
 * with AES-CBC under a key kept through ManifestUtils, and it generates and saves that key on
 * first use. insertFailedAction stores the entry, getFailedActions reads rows back,
 * verifySignedAction checks each one, and the delete methods remove rows. Each database method
 * opens its own ActionDatabase connection and closes it in a finally block.
 */
package jp.co.valvilio.reward.rewardsdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import jp.co.valvilio.reward.rewardsdk.settings.AppConfig;
import jp.co.valvilio.reward.rewardsdk.data.db.model.ActionEntry;
import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;
import jp.co.valvilio.reward.rewardsdk.util.CryptoUtils;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;
import jp.co.valvilio.reward.rewardsdk.util.ManifestUtils;

public class FailedActionStore {

    /**
     * Counts every row in failedaction; an empty table gives 0.
     */
    public static long getFailedActionCount(Context context) {
        ActionDatabase helper = new ActionDatabase(context);

        SQLiteDatabase db = helper.getReadableDatabase();

        try {
            return DatabaseUtils
                    .queryNumEntries(db, "failedaction");

        } finally {
            db.close();
        }

    }

    /**
     * The entry must not be null and should come from createSignedAction so that the signature and
     * IV columns are filled. Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public static long insertFailedAction(Context context, ActionEntry entry) {
        ContentValues values = new ContentValues();

        values.put("actioncode", entry.getActionCode());
        values.put("date", DateUtils.format(entry.getDate()));
        values.put("signature", entry.getSignature());
        values.put("option", entry.getOption());

        long result = 0;

        ActionDatabase helper = new ActionDatabase(context);

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            result = db.insert("failedaction", null, values);

        } finally {
            db.close();
        }

        return result;
    }

    /**
     * A null stored key means none has been saved yet. The new key bytes are saved under the
     * rewardactionaeskey name before use, so later calls through getEncryptionKey find and reuse
     * them.
     */
    private static Key deriveKey(Context context, String encryptionKey) throws MalformedUrlException {
        Key key;
        if (encryptionKey == null) {
            // No stored key yet: generate one and save it encoded as Base64
            byte[] keyBytes = CryptoUtils.generateRandomBytes(256);
            ManifestUtils.setValue(context, AppConfig.getInstance().getValue("rewardactionaeskey"),
                    Base64.encodeToString(keyBytes, Base64.DEFAULT));
            key = CryptoUtils.createKey(keyBytes);
        } else {
            // Rebuild the key from its stored string form
            key = CryptoUtils.createKey(encryptionKey);
        }

        return key;
    }

    /**
     * Returns null when any encryption step fails, so callers must check for null before
     * inserting.
     */
    public static ActionEntry createSignedAction(Context context, String actionCode, Date current) {
        ActionEntry entry = new ActionEntry();

        entry.setActionCode(actionCode);
        entry.setDate(current);

        // Need to sign both the action, and the date
        String message = actionCode + " " + DateUtils.format(current);

        try {
            // Encrypt the action and the date
            Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            String encryptionKey = getEncryptionKey(context);
            encrypt.init(Cipher.ENCRYPT_MODE, deriveKey(context, encryptionKey));
            byte[] signature = encrypt.doFinal(message.getBytes());
            // The IV is kept in the option column
            entry.setOption(Base64.encodeToString(encrypt.getIV(), Base64.DEFAULT));
            entry.setSignature(Base64.encodeToString(signature, Base64.DEFAULT));
        } catch (Exception ex) {
            Log.w("SampleRewardSDK", "Failed encryption");
            entry = null;
        }

        return entry;
    }

    /**
     * A null id fails while the argument array is built, which is inside the try, so the database
     * is still closed.
     */
    public static void deleteFailedAction(Context context, Integer id) {

        ActionDatabase helper = new ActionDatabase(context);

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            final String sql = "_id=?";
            db.delete("failedaction", sql, new String[]{Integer.toString(id)});

        } finally {
            db.close();
        }

    }

    /**
     * A null where clause deletes every row.
     */
    public static void deleteAllFailedActions(Context context) {

        ActionDatabase helper = new ActionDatabase(context);

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            db.delete("failedaction", null, null);
        } finally {
            db.close();
        }

    }

    /**
     * Decrypts the stored signature with the stored IV and the current key. It accepts only when
     * the result splits into exactly two space-separated parts that equal the entry's action code
     * and formatted date, so an action code or date containing a space never verifies.
     */
    public static boolean verifySignedAction(Context context, ActionEntry entry) {

        String signature = entry.getSignature();
        String actionCode = entry.getActionCode();
        String current = DateUtils.format(entry.getDate());
        // The IV is decoded before the try, so a null option throws to the caller instead of
        // returning false.
        byte[] ivBytes = Base64.decode(entry.getOption().getBytes(), Base64.DEFAULT);
        try {
            Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            // If no key is stored, deriveKey creates and saves a new one here, and that key is not
            // the one that signed the entry.
            String encryptionKey = getEncryptionKey(context);
            decrypt.init(Cipher.DECRYPT_MODE, deriveKey(context, encryptionKey), iv);
            String decryptedSignature = new String(decrypt.doFinal(Base64.decode(signature, Base64.DEFAULT)));

            String[] parts = decryptedSignature.split(" ");

            if (parts.length != 2) {
                return false;
            }

            return ((parts[0].equals(actionCode)) && current.equals(parts[1]));
        } catch (Exception ex) {
            Log.w("SampleRewardSDK", "Failed decryption");
            return false;
        }
    }

    /**
     * Rows come back in whatever order SQLite returns, since the query has no ORDER BY.
     */
    public static List<ActionEntry> getFailedActions(Context context) {

        List<ActionEntry> entries = new ArrayList<ActionEntry>();

        ActionDatabase helper = new ActionDatabase(context);

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query("failedaction",
                new String[]{
                        "_id",
                        "actioncode",
                        "date",
                        "signature",
                        "option"
                },
                null, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                ActionEntry entry = new ActionEntry();
                // Column indexes follow the order of the projection above.
                entry.setId(cursor.getInt(0));
                entry.setActionCode(cursor.getString(1));
                entry.setDate(DateUtils.parse(cursor.getString(2)));
                entry.setSignature(cursor.getString(3));
                entry.setOption(cursor.getString(4));

                entries.add(entry);
            }
        } catch (ParseException ex) {
            Log.w("SampleRewardSDK", "Parse Error");
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }

            db.close();
        }

        return entries;

    }

    /**
     * Looks up the stored key string by the name held in AppConfig; deriveKey treats a null result
     * as no key saved yet.
     */
    private static String getEncryptionKey(Context context) {
        return ManifestUtils.getValue(context, AppConfig.getInstance().getValue("rewardactionaeskey"));
    }

}
