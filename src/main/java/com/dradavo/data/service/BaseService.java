/*
 * Runs SQL over a new JDBC connection per call, using the driver, URL and credentials that
 * JDBCService supplies. Reads go through query, which binds GlobalParameter values by position and
 * turns each row into a RowBase. Writes go through execute, which binds a plain value list and
 * calls executeUpdate. Table names, select lists and WHERE text are concatenated into the SQL as
 * given; only save's row values and getDataTableSql's params are bound. Every SQLException is
 * rethrown as a ServiceException that carries the SQL text.
 */
package com.dradavo.data.service;

import com.dradavo.core.exception.ServiceException;
import com.dradavo.data.general.GlobalParameter;
import com.dradavo.data.general.QueryFilter;
import com.dradavo.data.general.RowBase;
import com.dradavo.data.general.UpdateFilter;
import com.dradavo.report.service.JDBCService;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 通用数据服务：按jdbc_oracle.properties的连接参数执行查询与增删改
 */
@Service("baseService")
public class BaseService {

    /**
     * The driver class named by JDBCService is loaded before every connect, so a missing driver
     * surfaces as a SQLException, which query and execute turn into a ServiceException. Callers
     * close the connection through try-with-resources.
     */
    private Connection getConnection() throws SQLException {
        try {
            Class.forName(JDBCService.getDriver());
        } catch (ClassNotFoundException e) {
            throw new SQLException("数据库驱动不存在：" + JDBCService.getDriver(), e);
        }
        return DriverManager.getConnection(JDBCService.getUrl(), JDBCService.getUserName(), JDBCService.getPassword());
    }

    public List<RowBase> getEntityList(String tableName, QueryFilter filter) throws ServiceException {
        return getDataTable(tableName, filter);
    }

    /**
     * SELECT 查询字段(默认*) FROM 表 [WHERE 条件]
     */
    public List<RowBase> getDataTable(String tableName, QueryFilter filter) throws ServiceException {
        // For table T with selectFields null and whereString "A=1", the SQL is SELECT * FROM T
        // WHERE A=1, run with no bound parameters.
        String fields = filter.getSelectFields() == null ? "*" : filter.getSelectFields();
        return query("SELECT " + fields + " FROM " + tableName + where(filter), new GlobalParameter[0]);
    }

    /**
     * 按给定的SQL查询，结果的键为列标签
     */
    public List<RowBase> getDataTableSql(String tableName, String sql, GlobalParameter[] params) throws ServiceException {
        // tableName is not used. The sql runs as given, and params bind to its placeholders in
        // order.
        return query(sql, params);
    }

    public void executeSql(String tableName, String sql) throws ServiceException {
        // tableName is not used. No values are bound, so the statement runs exactly as written.
        execute(sql, new ArrayList<>());
    }

    /**
     * 新增一行，值以参数绑定；没有OBJECTID时由数据库生成
     */
    public void save(String tableName, Map row) throws ServiceException {
        // Columns and ? marks are built in the same loop, so each value stays paired with its
        // column in the map's iteration order. For example, {S_ID=a, N=1} gives (S_ID,N) VALUES
        // (?,?), bound with "a" and "1".
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Object key : row.keySet()) {
            Object value = row.get(key);
            columns.append(columns.length() == 0 ? "" : ",").append(key);
            marks.append(marks.length() == 0 ? "?" : ",?");
            // Nulls and byte arrays are bound as they are; every other value is bound as its
            // toString text, so numbers reach the database as strings.
            values.add(value == null || value instanceof byte[] ? value : value.toString());
        }
        execute("INSERT INTO " + tableName + " (" + columns + ") VALUES (" + marks + ")", values);
    }

    public void del(String tableName, QueryFilter filter) throws ServiceException {
        // With no whereString this deletes every row of the table.
        execute("DELETE FROM " + tableName + where(filter), new ArrayList<>());
    }

    public void update(String tableName, UpdateFilter filter) throws ServiceException {
        // Always throws, whatever the filter holds; no UPDATE statement is issued.
        throw new ServiceException("没有要更新的字段(no column to set)：" + tableName);
    }

    private static String where(QueryFilter filter) {
        // Only a null whereString counts as absent.
        return filter.getWhereString() == null ? "" : " WHERE " + filter.getWhereString();
    }

    private List<RowBase> query(String sql, GlobalParameter[] params) throws ServiceException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // The loop stops at the smaller of the placeholder count and params.length. With 2
            // marks and 3 params, the third param is ignored.
            int count = ps.getParameterMetaData().getParameterCount();
            for (int i = 0; i < count && i < params.length; i++) {
                ps.setObject(i + 1, params[i].getValue());
            }
            List<RowBase> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    HashMap<String, Object> map = new HashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        // A Blob is copied into a byte array while the result set is still open,
                        // so the row map holds plain bytes. The Blob's length is cast to int.
                        if (value instanceof Blob) {
                            Blob blob = (Blob) value;
                            value = blob.getBytes(1, (int) blob.length());
                        }
                        // Keys are column labels, so an alias becomes the key. When two columns
                        // share a label, the later column's value overwrites the earlier one.
                        map.put(meta.getColumnLabel(i), value);
                    }
                    rows.add(new RowBase(map));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new ServiceException("执行SQL失败：" + sql, e);
        }
    }

    private void execute(String sql, List<Object> values) throws ServiceException {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // Values bind to placeholders 1 to n in list order.
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new ServiceException("执行SQL失败：" + sql, e);
        }
    }
}
