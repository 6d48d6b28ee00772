// Local stand-in for the Firebase Realtime Database service (replacement for the unserved firebase-database library).
package com.google.firebase.database;

/** Never raised: the local tree cannot fail or refuse a read. */
public class DatabaseError {

    private DatabaseError() {
    }
}
