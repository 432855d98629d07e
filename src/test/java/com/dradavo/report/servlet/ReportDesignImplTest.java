/*
 * Checks the ReportDesign service on FS_REPORT_ROW: saving as stored bytes or as text, listing,
 * selecting by OBJECTID, deleting, and leaving rows unchanged on update. The service is created
 * with new. The saved helper returns the first listed row whose S_ID matches, or null, relying on
 * selectReport("") to list every row.
 */
package com.dradavo.report.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.data.general.UpdateFilter;
import com.dradavo.data.service.BaseService;

import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ReportDesignImplTest {

    private final ReportDesign service = new ReportDesignImpl();

    @Autowired
    private BaseService baseService;

    private JSONObject saved(String sId) {
        for (String row : service.selectReport("")) {
            JSONObject json = JSON.parseObject(row);
            if (sId.equals(json.getString("S_ID"))) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void saveBlobThenSelectById() {
        service.saveReport_blob("{\"S_ID\":\"t-b\",\"S_NAME\":\"土地表\",\"I_ISUSED\":1,"
                + "\"O_REPORT\":\"{\\\"DataTableName\\\":\\\"地类\\\"}\"}");
        // A second save under the same S_ID is what the listing then shows: name 土地表2 and table
        // T2.
        service.saveReport_blob("{\"S_ID\":\"t-b\",\"S_NAME\":\"土地表2\",\"O_REPORT\":\"{\\\"DataTableName\\\":\\\"T2\\\"}\"}");
        JSONObject row = saved("t-b");
        assertEquals("土地表2", row.getString("S_NAME"));
        // Selecting by OBJECTID gives exactly one row, whose O_REPORT comes back as a JSON object
        // although it was saved as a string.
        List<String> byId = service.selectReport(row.getString("OBJECTID"));
        assertEquals(1, byId.size());
        assertEquals("T2", JSON.parseObject(byId.get(0)).getJSONObject("O_REPORT").getString("DataTableName"));
    }

    @Test
    public void saveTextAndDelete() {
        // saveReport_nclob accepts O_REPORT as a JSON object rather than a string.
        service.saveReport_nclob("{\"S_ID\":\"t-n\",\"S_NAME\":\"N\",\"O_REPORT\":{\"DataTableName\":\"地类\"}}");
        JSONObject row = saved("t-n");
        assertEquals("地类", row.getJSONObject("O_REPORT").getString("DataTableName"));
        service.deleteReport(row.getString("OBJECTID"));
        assertEquals(null, saved("t-n"));
        try {
            // An unknown column makes the save throw a WebApplicationException, and no row with
            // that S_ID is left behind.
            service.saveReport_nclob("{\"S_ID\":\"t-x\",\"S_NAME\":\"X\",\"NO_SUCH_COLUMN\":1}");
            fail();
        } catch (WebApplicationException e) {
            assertEquals(null, saved("t-x"));
        }
    }

    @Test
    public void updateIsRefusedWithoutAColumn() throws Exception {
        service.saveReport_blob("{\"S_ID\":\"t-u\",\"S_NAME\":\"U\",\"O_REPORT\":\"{}\"}");
        String id = saved("t-u").getString("OBJECTID");
        // updateReport returns without changing the saved name.
        service.updateReport(id);
        assertEquals("U", saved("t-u").getString("S_NAME"));
        UpdateFilter uf = new UpdateFilter();
        uf.setWhereString("OBJECTID=" + id);
        try {
            // BaseService.update throws for any filter, with no column to set.
            baseService.update("FS_REPORT_ROW", uf);
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getMessage().contains("no column to set"));
        }
    }
}
