/*
 * Stand-in for the User Messaging Platform consent SDK's FormError, written for this project.
 */
package com.google.android.ump;

public class FormError {
}
