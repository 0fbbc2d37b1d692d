// Stands in for Firebase ML's natural language entry point (the type only).
package com.google.firebase.ml.naturallanguage

/**
 * Empty here, unlike Firebase's class, which offers getInstance().
 */
class FirebaseNaturalLanguage
