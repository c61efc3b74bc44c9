// Stand-in for Firebase's base exception (sign-in is a service not rebuilt).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
