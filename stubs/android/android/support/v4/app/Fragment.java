/*
 * Stand-in for the old support library's Fragment (com.android.support, not served here). Glide
 * 3.x overloads with(...) on it and tests instanceof against it; the app uses androidx, so
 * nothing in the app is one.
 */
package android.support.v4.app;

public class Fragment {
}
