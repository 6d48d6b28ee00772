// Local stand-in for the Firebase Realtime Database service (replacement for the unserved firebase-database library).
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(this.path, path));
    }

    /** Runs doTransaction on the stored value, writes the result back, then reports and notifies. */
    public void runTransaction(Transaction.Handler handler) {
        synchronized (database) {
            MutableData data = new MutableData(DataSnapshot.plain(database.get(path)));
            Object value = FirebaseDatabase.normalize(handler.doTransaction(data).data.getValue());
            DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.key(path), value);
            database.post(() -> handler.onComplete(null, true, snapshot));
            database.set(path, value);
        }
    }
}
