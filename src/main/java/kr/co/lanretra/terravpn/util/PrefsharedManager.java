/*
 * Reads and writes app settings in SharedPreferences through static helpers that take the
 * preferences file name, using "terravpn" when that name is null or empty. Ints, doubles and longs
 * are stored as strings and parsed on the way back, and lists of strings are stored as JSON array
 * text. Secret strings are AES-GCM encrypted under a key generated once in the Android Keystore
 * with the alias "terravpn". VPN server data is stored as Gson JSON in the default preferences
 * file instead, with setVpnServer also recording the local save time through setString.
 */
package kr.co.lanretra.terravpn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kr.co.lanretra.terravpn.server.data.ServerListData;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsharedManager {

    private static final String DEFAULT_PREF_NAME = "terravpn";

    /**
     * An empty name counts as missing: both null and "" give "terravpn".
     */
    private static String getPrefName(String ctName)
    {
        String ret = DEFAULT_PREF_NAME;

        if (ctName != null && ctName.length() >= 1)
            ret = ctName;

        return ret;
    }

    public static void setStringArray(Context context, String key, ArrayList<String> array, String prefName)
    {
        SharedPreferences preferences = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i=0; i<array.size(); i++)
            jsonArray.put(array.get(i));

        // An empty list stores null, which SharedPreferences treats as removing the key, so
        // reading it back gives an empty list.
        if (!array.isEmpty())
            editor.putString(key, jsonArray.toString());
        else
            editor.putString(key, null);

        // apply writes to disk in the background, unlike the other setters, which block on commit.
        editor.apply();
    }

    /**
     * defaultValue is never used: a missing key or malformed JSON gives an empty list.
     */
    public static ArrayList<String> getStringArray(Context context, String key, ArrayList<String> defaultValue, String prefName)
    {
        SharedPreferences preferences = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        String json = preferences.getString(key, null);

        ArrayList<String> values = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns non-string array items into their text form rather than
                    // failing.
                    values.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public static void setString(Context context, String key, String value, String prefName)
    {
        // commit blocks until the write reaches disk; its success flag is not checked.
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(prefName), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue, String prefName)
    {
        SharedPreferences pref = context.getSharedPreferences(getPrefName(prefName), Context.MODE_MULTI_PROCESS);
        return pref.getString(key, defValue);
    }


    /**
     * A secret such as the login password, stored AES-GCM encrypted as "iv:ciphertext" under a key
     * that stays in the Android Keystore. null removes it; if encryption fails nothing is stored.
     */
    public static void setSecretString(Context context, String key, String value, String prefName)
    {
        String stored = null;
        if (value != null) {
            try {
                // No IV is passed, so the Keystore generates a fresh random one for each call;
                // getIV below reads it back so it can be stored beside the ciphertext.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
                byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                // Base64 output never contains ':', so the first colon always separates the IV
                // from the ciphertext, which includes the GCM tag.
                stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        // When value is null or encryption threw, stored is null and setString removes any earlier
        // value under key.
        setString(context, key, stored, prefName);
    }

    /**
     * Returns null when nothing is stored under key or the stored text can't be decrypted, such as
     * a password saved in plain text by an older version.
     */
    public static String getSecretString(Context context, String key, String prefName)
    {
        String stored = getString(context, key, null, prefName);
        // Text without a colon can't be "iv:ciphertext" and is rejected before any decryption.
        if (stored == null || stored.indexOf(':') < 0)
            return null;
        try {
            String[] parts = stored.split(":", 2);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length matches the default tag length of the encrypting cipher; a
            // wrong key or altered text fails the tag check and ends in the catch.
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKey getSecretKey() throws GeneralSecurityException, IOException
    {
        // load(null) must run before the keystore can be queried.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Reuses the key on later calls; a new key would leave every stored secret undecryptable.
        if (keyStore.containsAlias(DEFAULT_PREF_NAME))
            return (SecretKey) keyStore.getKey(DEFAULT_PREF_NAME, null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(DEFAULT_PREF_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /**
     * Stored as a string, so getInt must be used to read it back.
     */
    public static void setInt(Context context, String key, int value, String prefName)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue, String prefName)
    {
        SharedPreferences pref = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        // Throws NumberFormatException if the stored text is not a whole number.
        return Integer.valueOf(pref.getString(key, String.valueOf(defValue)));
    }


    public static void setDouble(Context context, String key, double value, String prefName)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /**
     * defValue is text and must parse as a number, such as "0.0", because it goes through
     * parseDouble when the key is missing.
     */
    public static Double getDouble(Context context, String key, String defValue, String prefName)
    {
        SharedPreferences pref = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        return Double.parseDouble(pref.getString(key, defValue));
    }


    public static void setLong(Context context, String key, long value, String prefName)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /**
     * A null defValue becomes the text "null", which parseLong rejects with NumberFormatException
     * when the key is missing.
     */
    public static Long getLong(Context context, String key, Long defValue, String prefName)
    {
        SharedPreferences pref = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        return Long.parseLong(pref.getString(key, String.valueOf(defValue)));
    }

    public static void setBoolean(Context context, String key, boolean value, String prefName)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String prefName)
    {
        SharedPreferences pref = context.getSharedPreferences(getPrefName(prefName), Context.MODE_PRIVATE);

        return pref.getBoolean(key, defValue);
    }


    public static void setVpnServerInfo(Context context, String key, ServerListData.ServerlistEntity value)
    {
        // Uses the default preferences file, not the prefName file used by the setters above.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(value);

        editor.putString(key, json);
        editor.commit();
    }

    public static ServerListData.ServerlistEntity getVpnServerInfo(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ServerListData.ServerlistEntity>() {}.getType();
        // With nothing stored, json is null and Gson returns null.
        return gson.fromJson(json, type);
    }


    /**
     * The map is written as one JSON string to the default preferences file, and the save time
     * goes to "vpn_server_local_time" plus key in the "terravpn" file.
     */
    public static void setVpnServer(Context context, String key, LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> value) {

        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Formats the device's local time in its default locale as year-month-day
        // hours:minutes:seconds.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String date = formatter.format(new Date(System.currentTimeMillis()));
        setString(context,"vpn_server_local_time"+key,date,null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(value);

        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Gson fills a LinkedHashMap, so entries keep their saved order apart from KR. Returns null
     * when nothing is stored under key.
     */
    public static LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> getVpnServer(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>>>() {}.getType();
        LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> obj = gson.fromJson(json, type);

        // Move the "KR" entry to the front, keeping the order of the rest
        if (obj != null && obj.containsKey("KR")){
            // A new map is built because putting an existing key into a LinkedHashMap keeps its
            // old position; for saved order JP, KR, US the result is KR, JP, US.
            LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> hashMap = new LinkedHashMap<>();
            hashMap.put("KR",obj.get("KR"));
            obj.remove("KR");
            for (String countryCode : obj.keySet()) {
                hashMap.put(countryCode,obj.get(countryCode));
            }
            System.out.println("check list data : "+hashMap.toString());
            return hashMap;
        }
        else{
            return obj;
        }
    }
}
