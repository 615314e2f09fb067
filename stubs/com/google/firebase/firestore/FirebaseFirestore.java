package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore, whose server can't be reached here: a small working document
 * store in memory. It starts from the documents in firestore-data.json beside it ("collection/id"
 * to fields; {"$days": n} is a date n days from now), and its tasks complete on the main thread,
 * as the SDK's do.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Every document's fields by its path, such as "users/abc/transactions/xyz". */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
            try (Reader reader = new InputStreamReader(FirebaseFirestore.class
                    .getResourceAsStream("firestore-data.json"), StandardCharsets.UTF_8)) {
                Map<String, Map<String, Object>> seed = gson.fromJson(reader, Map.class);
                for (Map.Entry<String, Map<String, Object>> doc : seed.entrySet()) {
                    instance.documents.put(doc.getKey(), (Map<String, Object>) seedValue(doc.getValue()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("firestore-data.json", e);
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static Object seedValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (map.containsKey("$days")) {
                long days = ((Number) map.get("$days")).longValue();
                return new Date(System.currentTimeMillis() + days * 24 * 60 * 60 * 1000);
            }
            map.replaceAll((key, item) -> seedValue(item));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(FirebaseFirestore::seedValue);
        }
        return value;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /**
     * Runs the function at once against the store, which no one else changes meanwhile; its writes
     * land only if it returns.
     */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        // Firestore retries on contention and needs every read before any write; here the function
        // runs once and reads may follow writes.
        Transaction transaction = new Transaction();
        try {
            TResult result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
