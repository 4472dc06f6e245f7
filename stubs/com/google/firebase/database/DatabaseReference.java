// Stand-in for Firebase Realtime Database's reference (the game's server, not reached here): a
// path in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return database.getReference(path + "/" + pathString);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, path, value, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.once(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /**
     * Gives only the path after a slash in this stub, unlike Firebase, where a reference prints
     * its full database URL.
     */
    @Override
    public String toString() {
        return "/" + path;
    }
}
