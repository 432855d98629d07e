/*
 * Splits the select list of a SQL statement into trimmed column expressions. Scanning starts after
 * the first SELECT, found case-insensitively, and tracks parenthesis depth so that commas inside
 * calls or subqueries don't split. For example, "select SUM(A,B) S, MJ from T" gives [SUM(A,B) S,
 * MJ].
 */
package com.dradavo.report.util;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句工具
 */
public class SqlUtil {

    /**
     * SELECT与FROM之间的查询列，按括号外的逗号拆分并去掉首尾空白
     */
    public static List<String> getSqlColumns(String sql) {
        List<String> columns = new ArrayList<>();
        String upper = sql.toUpperCase();
        // If SELECT is absent, indexOf gives -1 and the scan starts at index 5.
        int start = upper.indexOf("SELECT") + "SELECT".length();
        int depth = 0;
        int itemStart = start;
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && c == ',') {
                columns.add(sql.substring(itemStart, i).trim());
                itemStart = i + 1;
            } else if (depth == 0 && Character.isWhitespace(c) && upper.startsWith("FROM", i + 1)
                    && (i + 5 == sql.length() || !Character.isLetterOrDigit(sql.charAt(i + 5)))) {
                // Reached only at depth 0, on a whitespace character followed by FROM and then by
                // a non-alphanumeric character or the end of the text. A column such as FROMDATE
                // therefore doesn't end the list.
                columns.add(sql.substring(itemStart, i).trim());
                return columns;
            }
        }
        // Without such a FROM, everything after the last comma is the final column.
        columns.add(sql.substring(itemStart).trim());
        return columns;
    }
}
