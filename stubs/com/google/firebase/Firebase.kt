// Stand-in for the Firebase SDK entry point (com.google.firebase.Firebase): Firebase cannot be reached here.
// The services the project calls hang extension properties on it (messaging, analytics).
package com.google.firebase

object Firebase
