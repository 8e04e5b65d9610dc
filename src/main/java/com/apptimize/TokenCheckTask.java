/*
 * Bundles a token, an ApiClient, an Android Context, an EvalContext and an AtomicBoolean so that a
 * check can run later as a Runnable. run builds a new CheckCallback from this task and TAG and
 * runs it at once on the calling thread, so each run gets its own callback. checkPassed is held by
 * reference, so any value set on it is seen by every other holder of the same AtomicBoolean.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

final class TokenCheckTask implements Runnable {
    private static final String TAG = decode("");

    /**
     * Reverses the XOR masking applied to the string constant.
     */
    private static String decode(String s) {
        // XORs each character with one of five masks cycled by position modulo 5; TAG is built
        // this way when the class loads.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    final String token;
    final ApiClient apiClient;
    final Context ctx;
    final EvalContext env;
    final AtomicBoolean checkPassed;

    TokenCheckTask(String token, ApiClient apiClient, Context ctx, EvalContext env, AtomicBoolean checkPassed) {
        this.token = token;
        this.apiClient = apiClient;
        this.ctx = ctx;
        this.env = env;
        this.checkPassed = checkPassed;
    }

    @Override
    public void run() {
        new CheckCallback(this, TAG).run();
    }
}
