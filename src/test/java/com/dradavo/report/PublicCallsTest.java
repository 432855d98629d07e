/*
 * Tests two calls that are made without injection. A design is saved through a ReportDesignImpl
 * created with new, its OBJECTID is found in selectReport's listing, and the row is read back
 * through JDBC_ReportDao.jdbc_Report. TableColumns.getTabColumns is then checked against a table
 * that BaseService fills.
 */
package com.dradavo.report;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.dradavo.data.service.BaseService;
import com.dradavo.report.dao.JDBC_ReportDao;
import com.dradavo.report.service.TableColumns;
import com.dradavo.report.servlet.ReportDesignImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The calls that run outside Spring, on plain JDBC settings of their own.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class PublicCallsTest {

    @Autowired
    private BaseService baseService;

    @Test
    public void jdbcReportReadsOneDesignRow() {
        // O_REPORT's value is itself JSON text, escaped once for the Java literal and once inside
        // the outer JSON.
        new ReportDesignImpl().saveReport_blob("{\"S_ID\":\"t-jdbc\",\"S_NAME\":\"明细\",\"S_SOURCETABLENAME\":\"T_SRC\","
                + "\"O_REPORT\":\"{\\\"DataTableName\\\":\\\"T_SRC\\\"}\"}");
        String id = null;
        // If several listed rows contain t-jdbc, the last one supplies the id.
        for (String row : new ReportDesignImpl().selectReport(null)) {
            if (row.contains("t-jdbc")) {
                id = JSON.parseObject(row).getString("OBJECTID");
            }
        }
        Map row = JDBC_ReportDao.jdbc_Report(id);
        assertEquals("明细", row.get("reportName"));
        assertEquals("T_SRC", row.get("sourcetablename"));
        assertEquals("{\"DataTableName\":\"T_SRC\"}", row.get("reportContent"));
        // An unknown id gives an empty map rather than null or an exception.
        assertEquals(0, JDBC_ReportDao.jdbc_Report("-1").size());
    }

    @Test
    public void tabColumnsNamesTheColumnsOfAQuery() throws Exception {
        baseService.executeSql("T_COLS", "CREATE TABLE IF NOT EXISTS T_COLS (XZQDM VARCHAR2(12), MJ NUMBER(10,2))");
        baseService.executeSql("T_COLS", "DELETE FROM T_COLS");
        baseService.executeSql("T_COLS", "INSERT INTO T_COLS VALUES ('4401', 2.5)");
        List<String> columns = TableColumns.getTabColumns("select XZQDM, MJ from T_COLS", "T_COLS");
        assertEquals(Arrays.asList("XZQDM", "MJ"), columns);
        baseService.executeSql("T_COLS", "DELETE FROM T_COLS");
        // The names don't depend on rows: the same list comes back once T_COLS is empty.
        assertEquals(columns, TableColumns.getTabColumns("select XZQDM, MJ from T_COLS", "T_COLS"));
    }
}
