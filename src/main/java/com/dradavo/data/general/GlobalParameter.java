/*
 * Immutable holder for one SQL parameter. BaseService.query binds only getValue, by position, so
 * the name, field name and data type have no getter and take no part in binding.
 */
package com.dradavo.data.general;

/**
 * SQL参数：名称、值、字段名、类型
 */
public class GlobalParameter {

    private final String name;
    private final Object value;
    private final String fieldName;
    private final String dataType;

    public GlobalParameter(String name, Object value, String fieldName, String dataType) {
        this.name = name;
        this.value = value;
        this.fieldName = fieldName;
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }
}
