/*
 * Stand-in for the old support library's FragmentActivity (com.android.support, not served
 * here), for Glide 3.x's overloads and instanceof tests; the app's screens are androidx ones.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
