/*
 * Keeps app-wide settings as public fields on one shared instance, backed by a private
 * SharedPreferences file. init must run first: it sets up the preference store and a handler,
 * creates or loads a random 64-byte key, and copies the stored values into the fields. Per-profile
 * values are read under keys that end with the current profile id. Each setter changes its field
 * and commits the same key straight away, so a later init reads the new value back. Observers
 * registered through Observable hear about changes through notifyChange, which reposts to the
 * handler when called off the main thread.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obrivio.math.soroban.activity.ShopActivity;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Observable;

public class AppSettings extends Observable {
    /**
     * Set by init; init uses it to open the preference file.
     */
    public Context context;

    public SharedPreferences prefs;
    /**
     * Created in init on the calling thread's looper. notifyChange posts to it when it is called
     * from another thread.
     */
    public Handler handler;
    public String registerName;
    public String registerPhone;
    /**
     * 64 random bytes made on the first init. They are kept Base64-encoded under encryption_key
     * and decoded again on later init calls.
     */
    public byte[] encryptionKey;
    /**
     * Picks which per-profile keys init reads; defaults to 1. switchProfile changes it and then
     * calls init again.
     */
    public int currentProfileId;
    public boolean musicOn;
    public boolean showTutorialAtStartUp;

    public String userCountry;
    /**
     * Becomes new Date(0), the epoch, when nothing is stored.
     */
    public Date expiresAt;
    public String activateCode;

    public boolean outAppFull;

    /**
     * Flashcard options for the current profile, read from keys of the form "name " plus the
     * profile id.
     */
    public int numberFlashcards;
    public int rangeFlashcards;
    public int speedFlashcards;
    public int voiceFlashcards;

    /**
     * Lesson-builder options for the current profile, read from keys that end in the profile id,
     * like the flashcard values.
     */
    public int createLessonMethod;
    public int createLessonSpeed;
    public int createLessonRange;
    public int createLessonRow;
    public int createLessonQuestion;
    public String createLessonState;
    public boolean createLessonAutoSuggest;
    public int createLessonAutoFormulaIndex;
    /**
     * -1 when no index is stored for this profile; setLessonIndex keeps it and the stored key in
     * step.
     */
    public int createLessonLessonIndex;

    /**
     * These values use keys with no profile id, so every profile shares them.
     */
    public int diamonds;
    public int themeBg;
    public int themeUpper;
    public int themeLower;
    public int sorobanValue;
    public boolean guideTopShop;

    public boolean showNotification;

    /**
     * Each call returns a new editor, so callers must put their values and commit on that same
     * editor.
     */
    public final SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    /**
     * Compares the stored country with a fixed lowercase name; userCountry comes from init or
     * setUserCountry.
     */
    public boolean isVietnam()
    {
        return StringUtils.equals(userCountry, "vietnam");
    }

    /**
     * Passed to observers by notifyChange to say which setting changed.
     */
    public enum SettingKind {
        Music
    }

    /**
     * The shared instance; its fields stay at Java defaults until init is called.
     */
    public static final AppSettings INSTANCE = new AppSettings();

    /**
     * Must run before any setter or notifyChange, because those use prefs and handler. Calling it
     * again, as switchProfile does, rereads every field, so the per-profile values follow the new
     * currentProfileId.
     */
    public void init(Context context) {
        this.context = context;
        this.handler = new Handler();

        prefs = context.getSharedPreferences("com.obrivio.math.soroban", Context.MODE_PRIVATE);
        String encKeyB64 = prefs.getString("encryption_key", null);

        // First run on this install: make the key and store it. commit writes synchronously before
        // init goes on.
        if (encKeyB64 == null) {
            encryptionKey = new byte[64];
            new SecureRandom().nextBytes(encryptionKey);
            encKeyB64 = Base64.encodeToString(encryptionKey, Base64.DEFAULT);
            SharedPreferences.Editor edit = getEditor();
            edit.putString("encryption_key", encKeyB64);
            edit.commit();
        } else {
            encryptionKey = Base64.decode(encKeyB64, Base64.DEFAULT);
        }
        // Read before the per-profile keys, because each of those keys is built from this id.
        currentProfileId = prefs.getInt("current_profile_id", 1);
        showTutorialAtStartUp = prefs.getBoolean("show_tutorial_at_start_up", true);


        try
        {
            throw new Exception("REMOVE EXTRA");
        } catch (Exception error) {}

        outAppFull = prefs.getBoolean("out_app_full", false);

        registerName = prefs.getString("register_name", null);
        registerPhone = prefs.getString("register_phone", null);

        prefs.getString("purchase_id", null);
        expiresAt = new Date(prefs.getLong("expires_at", 0));
        activateCode = prefs.getString("activate_code", null);

        prefs.getBoolean("user_reviewed", false);

        userCountry = prefs.getString("user_country", null);

        musicOn = prefs.getBoolean("music_on", true);
        prefs.getInt("keyboard_value", 0);

        // The key is the base name, a space, then the profile id; for example, profile 2 reads
        // "number_flashcards 2", and the default is 4.
        numberFlashcards = prefs.getInt(new StringBuilder("number_flashcards ").append(currentProfileId).toString(), 4);
        rangeFlashcards = prefs.getInt(new StringBuilder("range_flashcards ").append(currentProfileId).toString(), 0);
        speedFlashcards = prefs.getInt(new StringBuilder("speed_flashcards ").append(currentProfileId).toString(), 0);
        voiceFlashcards = prefs.getInt(new StringBuilder("voice_flashcards ").append(currentProfileId).toString(), 0);

        createLessonMethod = prefs.getInt(new StringBuilder("create_lesson_method ").append(currentProfileId).toString(), 0);
        createLessonSpeed = prefs.getInt(new StringBuilder("create_lesson_speed ").append(currentProfileId).toString(), 1);
        createLessonRange = prefs.getInt(new StringBuilder("create_lesson_range ").append(currentProfileId).toString(), 0);
        createLessonRow = prefs.getInt(new StringBuilder("create_lesson_row ").append(currentProfileId).toString(), 4);
        createLessonQuestion = prefs.getInt(new StringBuilder("create_lesson_question ").append(currentProfileId).toString(), 4);
        // Stored as a string; it is "{}" when nothing is stored.
        createLessonState = prefs.getString(new StringBuilder("create_lesson_state ").append(currentProfileId).toString(), "{}");
        createLessonAutoSuggest = prefs.getBoolean(new StringBuilder("create_lesson_auto_suggest ").append(currentProfileId).toString(), false);
        createLessonAutoFormulaIndex = prefs.getInt(new StringBuilder("create_lesson_auto_formula_index ").append(currentProfileId).toString(), 0);
        createLessonLessonIndex = prefs.getInt(new StringBuilder("create_lesson_lesson_index ").append(currentProfileId).toString(), -1);

        diamonds = prefs.getInt("diamonds", 0);
        themeBg = prefs.getInt("theme_bg", 1);
        themeUpper = prefs.getInt("theme_upper", 0);
        themeLower = prefs.getInt("theme_lower", 9);
        sorobanValue = prefs.getInt("soroban_value", 0);

        // Unlike the theme keys above, this flag is per profile.
        guideTopShop = prefs.getBoolean(new StringBuilder("guide_top_shop ").append(currentProfileId).toString(), false);
        showNotification = prefs.getBoolean("show_notification", true);
    }

    /**
     * Writes under the current profile's key. A value set before a profile switch stays with the
     * old profile.
     */
    public void setLessonIndex(int id) {
        createLessonLessonIndex = id;
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(new StringBuilder("create_lesson_lesson_index ").append(currentProfileId).toString(), id);
        edit.commit();
    }

    /**
     * Items with price 0 count as unlocked without reading prefs. Other items use the key "item" +
     * name + id; for example, name "bg" and id 3 give "itembg3". An absent key gives false.
     */
    public boolean isItemUnlocked(ShopActivity.ShopItem item) {
        if (item.itemPrice == 0) return true;
        return prefs.getBoolean(new StringBuilder("item").append(item.itemName).append(item.itemId).toString(), false);
    }

    /**
     * Off the main thread it reposts itself to handler and returns, so the later call delivers on
     * the handler's looper. setChanged is needed first, because Observable ignores notifyObservers
     * otherwise.
     */
    public final void notifyChange(final SettingKind kind) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyChange(kind);
                }
            });
            return;
        }
        setChanged();
        notifyObservers(kind);
    }

    /**
     * Updates the field and commits, so isVietnam reflects the new value both now and after the
     * next init.
     */
    public void setUserCountry(String vietnam) {
        this.userCountry = vietnam;
        SharedPreferences.Editor edit = getEditor();
        edit.putString("user_country", vietnam);
        edit.commit();
    }

    /**
     * Stored as milliseconds since the epoch; init turns it back into a Date.
     */
    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
        SharedPreferences.Editor edit = getEditor();
        edit.putLong("expires_at", expiresAt.getTime());
        edit.commit();
    }

    /**
     * Keeps the field and the out_app_full key in step.
     */
    public void setOutAppFull(boolean outAppFull)
    {
        this.outAppFull = outAppFull;

        try
        {
            throw new Exception("REMOVE EXTRA");
        } catch (Exception error) {}

        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean("out_app_full", outAppFull);
        edit.commit();

    }
}
