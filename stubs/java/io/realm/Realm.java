// Stand-in for the Realm object store (see README): Realm's Android library does not load on the JVM.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An object store of plain Java objects, whose fields are read and written by reflection. All
 * instances share one store, which is written as JSON to the default configuration's file in the
 * app's files folder after every transaction and read back from it on first use.
 */
public class Realm {
    static final Object LOCK = new Object();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    /** Stored objects by class; null until read from the file. */
    private static Map<Class<?>, List<Object>> tables;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            filesDir = context.getFilesDir();
            tables = null;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        synchronized (LOCK) {
            defaultConfiguration = configuration;
            tables = null;
        }
    }

    public static Realm getDefaultInstance() {
        if (filesDir == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * Runs the transaction and stores its changes; when it throws, every change it made is
     * dropped and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            try {
                transaction.execute(this);
                save();
            } catch (RuntimeException e) {
                tables = null;
                throw e;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on the store's own thread; the outcome is told on the caller's looper
     * (the main one for a thread without a looper). A failure with no onError is thrown on the
     * caller's looper, or only logged when the caller has none.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        Handler caller = new Handler(looper != null ? looper : Looper.getMainLooper());
        ASYNC.execute(() -> {
            try {
                executeTransaction(transaction);
                if (onSuccess != null) caller.post(onSuccess::onSuccess);
            } catch (RuntimeException e) {
                if (onError != null) {
                    caller.post(() -> onError.onError(e));
                } else if (looper != null) {
                    caller.post(() -> {
                        throw new RuntimeException("Async transaction failed", e);
                    });
                } else {
                    Log.e("Realm", "Async transaction failed", e);
                }
            }
        });
    }

    /** Stores an object whose fields are the JSON object's keys that name one of its fields. */
    public <E> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        E object = fromJson(clazz, json);
        table(clazz).add(object);
        return object;
    }

    public <E> E copyToRealm(E object) {
        table(object.getClass()).add(object);
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    List<Object> table(Class<?> clazz) {
        synchronized (LOCK) {
            return tables().computeIfAbsent(clazz, k -> new ArrayList<>());
        }
    }

    private static File file() {
        return new File(filesDir, defaultConfiguration.name);
    }

    private static Map<Class<?>, List<Object>> tables() {
        if (tables == null) {
            tables = new LinkedHashMap<>();
            if (file().exists()) {
                try {
                    JSONObject stored = new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
                    for (Iterator<String> names = stored.keys(); names.hasNext(); ) {
                        String name = names.next();
                        Class<?> clazz = Class.forName(name);
                        JSONArray rows = stored.getJSONArray(name);
                        List<Object> table = new ArrayList<>();
                        for (int i = 0; i < rows.length(); i++) {
                            table.add(fromJson(clazz, rows.getJSONObject(i)));
                        }
                        tables.put(clazz, table);
                    }
                } catch (IOException | JSONException | ClassNotFoundException | RuntimeException e) {
                    if (!defaultConfiguration.deleteRealmIfMigrationNeeded) {
                        throw new IllegalStateException("Cannot read " + file(), e);
                    }
                    tables.clear();
                }
            }
        }
        return tables;
    }

    private static void save() {
        try {
            JSONObject stored = new JSONObject();
            for (Map.Entry<Class<?>, List<Object>> table : tables().entrySet()) {
                JSONArray rows = new JSONArray();
                for (Object object : table.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(table.getKey())) {
                        row.put(field.getName(), field.get(object));
                    }
                    rows.put(row);
                }
                stored.put(table.getKey().getName(), rows);
            }
            Files.write(file().toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + file(), e);
        }
    }

    private static <E> E fromJson(Class<E> clazz, JSONObject json) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field field : fields(clazz)) {
                String name = field.getName();
                if (!json.has(name)) continue;
                Class<?> type = field.getType();
                if (type == int.class) field.setInt(object, json.getInt(name));
                else if (type == long.class) field.setLong(object, json.getLong(name));
                else if (type == double.class) field.setDouble(object, json.getDouble(name));
                else if (type == float.class) field.setFloat(object, (float) json.getDouble(name));
                else if (type == boolean.class) field.setBoolean(object, json.getBoolean(name));
                else field.set(object, json.getString(name));
            }
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName() + " from " + json, e);
        }
    }

    /** The stored fields: every non-static field of the class and its superclasses. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
