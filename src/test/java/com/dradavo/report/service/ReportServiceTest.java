/*
 * Checks the HTML that ReportService.reportform builds from a saved design. It returns a list
 * whose element 0 is the HTML and element 1 a number, or null when the design is not shown. The
 * arguments are the id, queryJson, extra where text, the text shown after 统计单位, and showthead.
 * Each test reloads the fixture and saves the design as 土地利用.
 */
package com.dradavo.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradavo.data.service.BaseService;
import com.dradavo.report.ReportFixture;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ReportServiceTest {

    @Autowired
    private BaseService baseService;
    @Autowired
    private ReportService reportService;

    private String id;

    @Before
    public void load() throws Exception {
        ReportFixture.loadData(baseService);
        id = ReportFixture.saveDesign("t-rs", "土地利用");
    }

    @Test
    public void headOnlyShowsTheDesignedDataRow() throws Exception {
        // With showthead "1", the table holds the thead and the design's placeholders, such as
        // [面积], instead of data. A null fourth argument shows 广东省.
        List page = reportService.reportform(id, "{}", null, null, "1");
        String html = (String) page.get(0);
        assertTrue(html.contains("<thead>") && html.contains(">行政区<") && html.contains(">[面积]<"));
        assertTrue(html.contains("统计单位:广东省"));
        assertFalse(html.contains("广州市"));
        // The same number, 4, as the web call returns.
        assertEquals(4, page.get(1));
    }

    @Test
    public void reportHoldsTheSumsAndTranslatedNames() throws Exception {
        String html = (String) reportService.reportform(id, "{}", null, "广州", "2").get(0);
        // The 4401 row shows 广州市, translated through the dictionary, then code 011, then 20.0 =
        // 12.5 + 7.5. The assert pins the exact td attributes.
        assertTrue(html.contains(">广州市</td><td align='center' class='bb_right' rowspan='1' colspan='1' nowrap='nowrap'>011</td>"
                + "<td align='center' id='bb_right' rowspan='1' colspan='1' nowrap='nowrap'>20.0<"));
        assertTrue(html.contains(">韶关市<") && html.contains(">3<"));
        // The fourth argument replaces the unit text, and no [时间] placeholder is left.
        assertTrue(html.contains("统计单位:广州") && !html.contains("[时间]"));
    }

    @Test
    public void queryJsonNarrowsTheSums() throws Exception {
        // DLBM's empty value adds no condition; only XZQDM 4402 narrows the rows.
        String html = (String) reportService.reportform(id, "{\"XZQDM\":\"4402\",\"DLBM\":\"\"}", null, null, "2").get(0);
        assertTrue(html.contains(">韶关市<"));
        assertFalse(html.contains("广州市"));
        // Where text alone: only the 12.5 row exceeds 10, so 韶关市's 3 drops out.
        html = (String) reportService.reportform(id, "{}", "MJ > 10", null, "2").get(0);
        assertTrue(html.contains(">12.5<") && !html.contains("韶关市"));
        // 广州市's 12.5 exceeds 10 yet stays out, so the OR inside the where text doesn't escape the
        // XZQDM filter.
        html = (String) reportService.reportform(id, "{\"XZQDM\":\"4402\"}", "MJ > 10 OR MJ < 5", null, "2").get(0);
        assertTrue(html.contains(">韶关市<") && !html.contains("广州市"));
        try {
            reportService.reportform(id, "{\"1=1 or XZQDM\":\"4401\"}", null, null, "2");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("queryJson: 1=1 or XZQDM", e.getMessage());
        }
    }

    @Test
    public void cellTextIsShownAsTextWhateverItHolds() throws Exception {
        baseService.executeSql("TDLY_T", "INSERT INTO TDLY_T VALUES ('4403', 'a\"null\\b', 1)");
        // Cell text and the fourth argument are HTML-escaped: the quote becomes &quot; and the
        // angle brackets &lt; and &gt;, while the backslash and the word null stay as they are.
        String html = (String) reportService.reportform(id, "{\"XZQDM\":\"4403\"}", null, "<b>广州</b>", "2").get(0);
        assertTrue(html.contains(">a&quot;null\\b<") && html.contains("统计单位:&lt;b&gt;广州&lt;/b&gt;<"));
    }

    @Test
    public void voidedDesignIsNotShown() throws Exception {
        // Once I_ISUSED is 0, reportform returns null for that id.
        baseService.executeSql("FS_REPORT_ROW", "UPDATE FS_REPORT_ROW SET I_ISUSED = 0 WHERE OBJECTID = " + id);
        assertEquals(null, reportService.reportform(id, "{}", null, null, "2"));
    }
}
