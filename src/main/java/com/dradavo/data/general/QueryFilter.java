/*
 * Mutable holder for the select list and WHERE text that BaseService splices into its SQL. Each
 * setter replaces the earlier value, and dispose resets every field to its default so that one
 * instance can be reused.
 */
package com.dradavo.data.general;

/**
 * 查询条件：查询字段与where条件，每次set替换上一次的值
 */
public class QueryFilter {

    /**
     * Inserted as given after WHERE; null means no WHERE clause.
     */
    private String whereString;
    /**
     * Null makes getDataTable select *.
     */
    private String selectFields;
    private boolean isAddSecurityFilter;
    private boolean addCaptionField;

    public String getWhereString() {
        return whereString;
    }

    public void setWhereString(String whereString) {
        this.whereString = whereString;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public void setIsAddSecurityFilter(boolean isAddSecurityFilter) {
        this.isAddSecurityFilter = isAddSecurityFilter;
    }

    public void setAddCaptionField(boolean addCaptionField) {
        this.addCaptionField = addCaptionField;
    }

    /**
     * 清空条件，以便重用
     */
    public void dispose() {
        whereString = null;
        selectFields = null;
        isAddSecurityFilter = false;
        addCaptionField = false;
    }
}
