// Stand-in for the Firebase Realtime Database client: its server cannot be had here.
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(FirebaseError firebaseError);
}
