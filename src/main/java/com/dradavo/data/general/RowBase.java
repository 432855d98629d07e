/*
 * One result row, mapping column label to value, as BaseService.query builds it. The constructor
 * stores the given map by reference.
 */
package com.dradavo.data.general;

import java.util.HashMap;

/**
 * 一行数据：列名到值
 */
public class RowBase {

    private final HashMap originalObjects;

    public RowBase(HashMap originalObjects) {
        this.originalObjects = originalObjects;
    }

    public HashMap getOriginalObjects() {
        return originalObjects;
    }
}
