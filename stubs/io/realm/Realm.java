// Stand-in for Realm Java's io.realm.Realm (its native library does not load on a desktop JVM): an in-process object
// store. It holds the stored objects themselves, answers queries by the models' field names, and at the end of each
// transaction writes every object to the configuration's file (Java serialization, AES when a key is set), from
// which it reads them again after the app restarts.
package io.realm;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm {
    static Context context;
    private static Realm defaultInstance;

    private final RealmConfiguration configuration;
    private HashMap<Class<?>, List<RealmModel>> objects = new HashMap<>();
    private int transactionDepth;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    /** Opens the configuration's store; one that cannot be read under its schema version is started anew. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultInstance = new Realm(configuration);
    }

    public static synchronized Realm getDefaultInstance() {
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        if (!configuration.file.exists()) return;
        try {
            InputStream file = new FileInputStream(configuration.file);
            try (ObjectInputStream in = new ObjectInputStream(configuration.key == null ? file : new CipherInputStream(file, cipher(Cipher.DECRYPT_MODE)))) {
                if (in.readLong() == configuration.schemaVersion) objects = (HashMap<Class<?>, List<RealmModel>>) in.readObject();
            }
        } catch (Exception e) {
            objects = new HashMap<>();
        }
    }

    /** AES with the key's first 32 bytes; the next 16 are the counter's start. */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(configuration.key, 32), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(configuration.key, 32, 48)));
        return cipher;
    }

    private void save() {
        try {
            OutputStream file = new FileOutputStream(configuration.file);
            try (ObjectOutputStream out = new ObjectOutputStream(configuration.key == null ? file : new CipherOutputStream(file, cipher(Cipher.ENCRYPT_MODE)))) {
                out.writeLong(configuration.schemaVersion);
                out.writeObject(objects);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not write " + configuration.file, e);
        }
    }

    synchronized List<RealmModel> objectsOf(Class<?> clazz) {
        List<RealmModel> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized boolean isInTransaction() {
        return transactionDepth > 0;
    }

    public synchronized void beginTransaction() {
        transactionDepth++;
    }

    /** The store is written when the outermost transaction ends. */
    public synchronized void commitTransaction() {
        if (--transactionDepth == 0) save();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** The object itself is stored, so later changes to it are written with the next transaction. */
    public synchronized <E extends RealmModel> E copyToRealm(E object) {
        objectsOf(object.getClass()).add(object);
        return object;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public synchronized <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        List<RealmModel> list = objectsOf(object.getClass());
        if (!list.contains(object)) list.add(object);
        return object;
    }
}
