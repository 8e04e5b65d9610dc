/*
 * Captures one reflective call, with its method, receiver, result and arguments, so that it can be
 * passed around as a ResultSource; the constructor sets these fields once. getResult traces the
 * method under TAG and returns whatever MethodHookManager.dispatch produces from the stored
 * values.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class ProxyInvocation implements ResultSource<Object> {
    private static final String TAG = decode("");

    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;

    /**
     * Reverses the XOR masking applied to the string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five masks chosen by its position modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    ProxyInvocation(Method method, Object thisObj, Object result, Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object getResult() {
        MethodTrace.trace(TAG, method);
        return MethodHookManager.dispatch(thisObj, method, result, args);
    }
}
