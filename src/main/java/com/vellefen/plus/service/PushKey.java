package com.vellefen.plus.service;

/**
 * Intent extra keys used by this package's push handling.
 */
class PushKey {
    /**
     * String label; 通过 intent , 传递的{@link com.vellefen.plus.push.PushMessage}
     * 类型 {@link com.vellefen.plus.push.PushMessage}
     */
    public static final String KEY_PUSH_MSG = "PLUS_KEY_PUSH_MSG";
}
