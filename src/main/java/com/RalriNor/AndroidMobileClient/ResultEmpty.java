/*
 * Result whose onResult ignores the value, for callers needing no callback.
 */
package com.RalriNor.AndroidMobileClient;

import com.RalriNor.AndroidMobileClient.core.Result;

/**
 * Результат пустой
 */

public class ResultEmpty<T> implements Result<T> {
    @Override
    public void onResult(T t) {

    }
}
