/*
 * Stand-in for the vivo push SDK's holder of a tag listener (not served by any registry), written
 * from com.vivo.push.c.m_2's calls: it keeps the context (a) and the listener (b), and hands an
 * answer to the listener on the main thread through m_2.
 */
package com.vivo.push.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.b.o;

import java.util.List;

public final class l {
    public interface TagListener {
        void onListTags(Context context, int code, List<String> tags, String requestId);
    }

    final Context a;
    final TagListener b;

    public l(Context context, TagListener listener) {
        a = context;
        b = listener;
    }

    public void a(o answer) {
        new Handler(Looper.getMainLooper()).post(new m_2(this, answer));
    }
}
