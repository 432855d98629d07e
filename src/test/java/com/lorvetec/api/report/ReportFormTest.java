/*
 * Drives one ReportForm through its native calls in the order they depend on. BuildSQL loads a
 * design, SetStatisticsZQ and SetFilter add conditions, and GetSQL reads the query. BuidTree and
 * SortAndSranslateJson then supply rows and code names before GetReportForm lays out the grid, and
 * dispose ends the handle.
 */
package com.lorvetec.api.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.report.ReportFixture;

import org.junit.Test;

public class ReportFormTest {

    @Test
    public void wrapperBuildsSqlAndFormThroughTheNativeLibraries() throws Exception {
        ReportForm form = new ReportForm();
        assertTrue(form.get_ptr() != 0);
        // A design with an empty cell list is rejected, so GetSQL has no SQL and returns the text
        // "null".
        assertFalse(form.BuildSQL("{\"CellJson\":[]}"));
        assertEquals("null", form.GetSQL());
        assertTrue(form.BuildSQL(ReportFixture.design()));
        form.SetStatisticsZQ("XZQDM LIKE '44%'");
        form.SetFilter("MJ > 0");
        String sql = form.GetSQL();
        // Both conditions are joined with AND in the order they were set.
        assertEquals("[[0,\"SELECT XZQDM, DLBM, SUM(MJ) FROM TDLY_T WHERE XZQDM LIKE '44%' AND MJ > 0"
                + " GROUP BY XZQDM, DLBM ORDER BY XZQDM, DLBM\"]]", sql);
        assertEquals(sql.length(), form.GetSQLSize());
        // One result row at Index 0: group values 4401 and 011, then the SUM value 20.5.
        form.BuidTree("[{\"Index\":0,\"ReportFromData\":[[\"4401\",\"011\",20.5]]}]");
        // Cell c5 shows 广州市 wherever its code is 4401.
        form.SortAndSranslateJson("{\"Translate\":[[[\"c5\"],[\"4401\",\"广州市\"]]],\"Sort\":[]}");
        String grid = form.GetReportForm();
        assertEquals(grid.length(), form.GetReportFormSize());
        JSONObject json = JSON.parseObject(grid);
        // Data is sorted by row then column, so item 4 is the translated group cell on row 3,
        // column 1.
        assertEquals("[\"广州市\",3,1,1,1,1]", json.getJSONArray("Data").getJSONArray(4).toJSONString());
        // The statistic value comes back as text.
        assertEquals("[\"20.5\",3,3,1,1,1]", json.getJSONArray("Data").getJSONArray(6).toJSONString());
        assertEquals("[5,4]", json.getJSONArray("RowAndColumn").toJSONString());
        form.dispose();
        assertEquals(0, form.get_ptr());
    }
}
