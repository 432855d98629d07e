package com.dradavo.report.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dradavo.data.service.BaseService;
import com.dradavo.report.ReportFixture;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The *.do jobs through the configuration that web.xml's DispatcherServlet loads.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {"classpath:applicationContext.xml", "classpath:spring-mvc.xml"})
public class WebJobsTest {

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private BaseService baseService;

    private MockMvc mvc;
    private String first;
    private String second;

    @Before
    public void load() throws Exception {
        // Built again for each test from the same injected context.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        ReportFixture.loadData(baseService);
        first = ReportFixture.saveDesign("t-web1", "土地一");
        second = ReportFixture.saveDesign("t-web2", "土地二");
    }

    // Every call sends country 广州 and showthead 2 and requires status 200.
    private MvcResult call(String url, String reportId, String queryJson) throws Exception {
        return mvc.perform(get(url).param("reportId", reportId).param("queryJson", queryJson)
                .param("country", "广州").param("showthead", "2")).andExpect(status().isOk()).andReturn();
    }

    @Test
    public void showReportAnswersTheHtmlWithTheSums() throws Exception {
        // The answer is a JSON array: element 0 is the HTML and element 1 is a number, 4 here. The
        // 20.0 is 12.5 + 7.5, the two TDLY_T rows for 4401.
        JSONArray page = JSON.parseArray(call("/report/showreport.do", first, "{}").getResponse().getContentAsString());
        assertTrue(page.getString(0).contains(">广州市<") && page.getString(0).contains(">20.0<"));
        assertEquals(4, page.getIntValue(1));
    }

    @Test
    public void exportExcelSendsTheWorkbook() throws Exception {
        byte[] body = call("/report/exportExcel.do", first, "{}").getResponse().getContentAsByteArray();
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(body));
        // Cell C3 of the sheet named after the report holds 20.0 as text.
        assertEquals("20.0", wb.getSheet("土地一").getRow(2).getCell(2).getStringCellValue());
        // An empty reportId gives an empty body with status 200, not an error status.
        assertEquals(0, call("/report/exportExcel.do", "", "{}").getResponse().getContentAsByteArray().length);
    }

    @Test
    public void batchExportZipsOneWorkbookPerReport() throws Exception {
        // The queryJson filter applies to both reports, limiting them to XZQDM 4402.
        byte[] body = call("/report/BatchExportExcel.do", first + "," + second, "{\"XZQDM\":\"4402\"}")
                .getResponse().getContentAsByteArray();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
        // Entries follow the order of the ids and are named after each report.
        assertTrue(zip.getNextEntry().getName().endsWith("土地一.xlsx"));
        XSSFWorkbook wb = new XSSFWorkbook(zip);
        assertEquals("韶关市", wb.getSheet("土地一").getRow(2).getCell(0).getStringCellValue());
        // Reading the workbook consumes the stream, so the zip is reopened from the bytes and the
        // first entry is skipped to reach the second.
        zip = new ZipInputStream(new ByteArrayInputStream(body));
        zip.getNextEntry();
        assertTrue(zip.getNextEntry().getName().endsWith("土地二.xlsx"));
        // Exactly two entries, one per id.
        assertEquals(null, zip.getNextEntry());
    }

    @Test
    public void exportSheetsSendsOneSheetPerReport() throws Exception {
        // A single workbook comes back, with one sheet per id.
        byte[] body = call("/report/ExportSheets.do", first + "," + second, "{}").getResponse().getContentAsByteArray();
        XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(body));
        assertEquals(2, wb.getNumberOfSheets());
        // Without a filter, 韶关市 is the second data row, after 广州市.
        assertEquals("韶关市", wb.getSheet("土地二").getRow(3).getCell(0).getStringCellValue());
    }

    @Test
    public void treeCategoryListsTheRowsThatQueryJsonSelects() throws Exception {
        // treeCategory.do takes only queryJson, whose keys are column names matched against the
        // saved rows.
        String body = mvc.perform(get("/report/treeCategory.do").param("queryJson", "{\"S_ID\":\"t-web2\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        JSONArray rows = JSON.parseArray(body);
        assertEquals(1, rows.size());
        assertEquals(second, JSON.parseObject(rows.getString(0)).getString("OBJECTID"));
        // Keys combine with AND: each S_ID paired with the other design's name matches no row,
        // which gives [].
        for (String both : new String[] {"{\"S_ID\":\"t-web2\",\"S_NAME\":\"土地一\"}", "{\"S_ID\":\"t-web1\",\"S_NAME\":\"土地二\"}"}) {
            body = mvc.perform(get("/report/treeCategory.do").param("queryJson", both)).andReturn().getResponse().getContentAsString();
            assertEquals("[]", body);
        }
        try {
            // A key that is not a plain column name is refused; the exception that perform throws
            // carries the IllegalArgumentException as its cause.
            mvc.perform(get("/report/treeCategory.do").param("queryJson", "{\"1=1 or S_ID\":\"x\"}"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
