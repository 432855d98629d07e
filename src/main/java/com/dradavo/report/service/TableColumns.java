/*
 * Finds the column names a SQL query returns by executing it over a plain JDBC connection and
 * reading the result metadata. Connection settings are copied from JDBCService when the class
 * loads. getTabColumns first qualifies the table name with the FABDatabase schema when the SQL
 * does not already mention it. It then builds a TableColumns, whose constructor opens the
 * connection and prepares the statement, and closes it when done. On failure while connecting,
 * preparing or executing it prints the exception and returns null instead of throwing.
 */
package com.dradavo.report.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
 * 获取表的字段名称的类
 */
public class TableColumns {

    //DB url and driver.
    public static final String url = JDBCService.getUrl();
    /**
     * Copied once at class initialization; a later JDBCService.loads call does not change these
     * constants.
     */
    public static final String driver = JDBCService.getDriver();

    //DB username.
    public static final String username = JDBCService.getUserName();

    //DB password.
    public static final String password = JDBCService.getPassword();

    public Connection conn = null;
    public PreparedStatement pst = null;


    /**
     * No exception escapes: a failure leaves conn, pst or both null, and the caller checks pst.
     */
    public TableColumns(String sql) {
        try {
            Class.forName(driver);
            conn = DriverManager.getConnection(url, username, password);
            pst = conn.prepareStatement(sql);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Any exception, including one from a null conn or pst, is caught and printed.
     */
    public void close() {
        try {
            this.conn.close();
            this.pst.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //返回sql查询结果的所有列名
    public static List<String> getTabColumns(String sql, String tableName) {

        // The schema prefix is added only when the FABDatabase name appears nowhere in the SQL.
        // replace then prefixes every occurrence of tableName, so "select * from T" with schema D
        // becomes "select * from D.T".
        if (sql.indexOf(JDBCService.getFABDatabase()) == -1) {

            sql = sql.replace(tableName, JDBCService.getFABDatabase() + "." + tableName);

        }

        List<String> listCols = null;
        ResultSet ret = null;
        ResultSetMetaData data = null;
        int cols = 0;

        TableColumns db1 = new TableColumns(sql);
        //连接或预编译失败(已打印)
        if (db1.pst == null) {
            db1.close();
            return null;
        }

        listCols = new ArrayList<String>();
        try {
            ret = db1.pst.executeQuery();

            //列名取自元数据，查询结果为空时也有
            data = ret.getMetaData();
            cols = data.getColumnCount();
            for (int i = 1; i <= cols; i++)
                listCols.add(data.getColumnName(i));

            // The result set and connection are closed before returning the list.
            ret.close();
            db1.close();

            return listCols;
        } catch (SQLException e) {
            // A failed execution closes the connection and falls through to return null.
            e.printStackTrace();
            db1.close();
        }

        return null;

    }
}
