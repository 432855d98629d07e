/*
 * Shared test data for the report tests. loadData rebuilds the source table and its dictionary and
 * registers the dictionary in the metadata tables. saveDesign stores tdly-design.json as a report
 * through ReportDesignImpl, then finds the new OBJECTID by S_ID. TDLY_T holds code 4401 twice,
 * with MJ 12.5 and 7.5, which is why other tests expect a sum of 20.0 for 广州市.
 */
package com.dradavo.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.data.service.BaseService;
import com.dradavo.report.servlet.ReportDesignImpl;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The tests' data: source table TDLY_T, the dictionary of its XZQDM codes, and the design of
 * tdly-design.json saved as a report the way the JAX-RS service saves it.
 */
public class ReportFixture {

    public static void loadData(BaseService baseService) throws Exception {
        // The statements run in order through executeSql. Tables are dropped before they are
        // created, and the metadata rows are deleted before they are inserted, so repeated runs
        // leave exactly one entry each. The metadata links TDLY_T's XZQDM to T_XZQ and records
        // 'C_CODE,C_NAME' for T_XZQ.
        String[] sql = {
            "DROP TABLE IF EXISTS TDLY_T",
            "CREATE TABLE TDLY_T (XZQDM VARCHAR2(12), DLBM VARCHAR2(10), MJ NUMBER(12,2))",
            "INSERT INTO TDLY_T VALUES ('4401', '011', 12.5), ('4401', '011', 7.5), ('4402', '021', 3)",
            "DROP TABLE IF EXISTS T_XZQ",
            "CREATE TABLE T_XZQ (C_CODE VARCHAR2(12), C_NAME VARCHAR2(50))",
            "INSERT INTO T_XZQ VALUES ('4401', '广州市'), ('4402', '韶关市')",
            "DELETE FROM FS_DATA_TABLEMETADATA WHERE S_TABLEID = 'TDLY_T'",
            "INSERT INTO FS_DATA_TABLEMETADATA (S_TABLEID, S_FIELDNAME, S_CODETABLEPK) VALUES ('TDLY_T', 'XZQDM', 'T_XZQ')",
            "DELETE FROM FS_DATA_TABLE WHERE S_TABLEID = 'T_XZQ'",
            "INSERT INTO FS_DATA_TABLE VALUES ('T_XZQ', 'C_CODE,C_NAME')"};
        for (String statement : sql) {
            baseService.executeSql("TDLY_T", statement);
        }
    }

    public static String design() throws Exception {
        // If the resource is missing, in is null and readAllBytes fails.
        try (InputStream in = ReportFixture.class.getResourceAsStream("/tdly-design.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Saves the design under sId and name; returns its OBJECTID. */
    public static String saveDesign(String sId, String name) throws Exception {
        JSONObject row = new JSONObject();
        row.put("S_ID", sId);
        row.put("S_NAME", name);
        row.put("S_SOURCETABLENAME", "TDLY_T");
        // I_ISUSED 1 keeps the design shown; ReportServiceTest sets it to 0 to hide one.
        row.put("I_ISUSED", 1);
        row.put("O_REPORT", design());
        ReportDesignImpl service = new ReportDesignImpl();
        service.saveReport_blob(row.toJSONString());
        // Returns the first listed row with this S_ID, and throws if none matches.
        for (String saved : service.selectReport(null)) {
            JSONObject json = JSON.parseObject(saved);
            if (sId.equals(json.getString("S_ID"))) {
                return json.getString("OBJECTID");
            }
        }
        throw new IllegalStateException("not saved: " + sId);
    }
}
