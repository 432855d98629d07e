/*
 * Reads one report design row from an Oracle database over a JDBC connection built from a
 * classpath properties file. jdbc_Report returns a map with the decoded O_REPORT blob, the name
 * and the source table name. If no row matches it returns an empty map, and if any step throws it
 * returns null.
 */
package com.dradavo.report.dao;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JDBC_ReportDao {

    public static Map jdbc_Report(String reportid) {
        //加载jdbc_report.propertis文件
        Properties properties = new Properties();
        String filename = "jdbc_report.propertis";
        // The resource is found on the classpath under this exact file name. If it is absent the
        // stream is null, load throws, and the method returns null.
        InputStream in = JDBC_ReportDao.class.getClassLoader().getResourceAsStream(filename);
        Map<String, String> map = new HashMap<String, String>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            System.out.println("===========加载jdbc_report.propertis===========");
            try (in) {
                properties.load(in);
            }
            Class.forName("oracle.jdbc.driver.OracleDriver");
            String url = "jdbc:oracle:thin:@" + properties.getProperty("Server") + ":" + properties.getProperty("Port")
                    + ":" + properties.getProperty("Database");
            conn = DriverManager.getConnection(url, properties.getProperty("UserID"),
                    properties.getProperty("Password"));

            String sql = "select * from FS_REPORT_ROW where OBJECTID=?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, reportid);
            rs = stmt.executeQuery();
            String reportContent = null;
            if (rs.next()) {
                Blob blob = rs.getBlob("O_REPORT");
                byte[] inbyte = null;
                if (blob != null) {
                    // JDBC blob positions start at 1, and the length is cast to int, so the whole
                    // blob is read into one array.
                    inbyte = blob.getBytes(1, (int) blob.length());
                }
                reportContent = new String(inbyte, "UTF-8");
                String reportName = rs.getString("S_NAME");
                String sourcetablename = rs.getString("S_SOURCETABLENAME");
                map.put("reportContent", reportContent);
                map.put("reportName", reportName);
                map.put("sourcetablename", sourcetablename);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure is printed and becomes null, so callers must tell null (an error)
            // apart from an empty map (no row).
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static void main(String[] args) {
        jdbc_Report("1");
    }
}
