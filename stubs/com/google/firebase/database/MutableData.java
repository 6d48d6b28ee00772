// Local stand-in for the Firebase Realtime Database service (replacement for the unserved firebase-database library).
package com.google.firebase.database;

/** The value a transaction reads and replaces (plain Java values, as DataSnapshot.getValue()). */
public class MutableData {

    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
