package com.dortara;

/**
 * Marks the app's classes that share its constants; it holds none of its own.
 */
public interface AppConstants {
}
