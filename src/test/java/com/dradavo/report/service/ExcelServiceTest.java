/*
 * Checks ExcelService. reportPage(id, queryJson, extra where text, display text) gathers a saved
 * design's page, or null for an unknown id. getExcel turns a page into a new workbook, and
 * getMoreExcel adds a page as a sheet to a given workbook. Sheets are named after the report name.
 * Each test reloads the fixture and saves the design as 面积表.
 */
package com.dradavo.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradavo.data.service.BaseService;
import com.dradavo.report.ReportFixture;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ExcelServiceTest {

    @Autowired
    private BaseService baseService;
    @Autowired
    private ExcelService excelService;

    private String id;

    @Before
    public void load() throws Exception {
        ReportFixture.loadData(baseService);
        id = ReportFixture.saveDesign("t-xls", "面积表");
    }

    @Test
    public void workbookHoldsTheMergedTitleAndTheSums() throws Exception {
        XSSFSheet sheet = excelService.getExcel(excelService.reportPage(id, "{}", null, "广州")).getSheet("面积表");
        // The title is merged across the three columns A to C of row 0.
        assertEquals("A1:C1", sheet.getMergedRegion(0).formatAsString());
        assertEquals("土地利用统计表", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("广州市", sheet.getRow(2).getCell(0).getStringCellValue());
        // The sum 12.5 + 7.5 is written as the text 20.0.
        assertEquals("20.0", sheet.getRow(2).getCell(2).getStringCellValue());
        assertEquals("韶关市", sheet.getRow(3).getCell(0).getStringCellValue());
        // The fourth argument of reportPage appears in cell B5.
        assertEquals("广州", sheet.getRow(4).getCell(1).getStringCellValue());
        // In the header row, the first cell is not bold and the third is, as the design styles
        // them.
        assertFalse(sheet.getRow(1).getCell(0).getCellStyle().getFont().getBold());
        assertTrue(sheet.getRow(1).getCell(2).getCellStyle().getFont().getBold());
    }

    @Test
    public void reportsBecomeSheetsOfOneWorkbook() throws Exception {
        String other = ReportFixture.saveDesign("t-xls2", "面积表二");
        XSSFWorkbook wb = new XSSFWorkbook();
        excelService.getMoreExcel(excelService.reportPage(id, "{}", null, null), wb);
        // The second report is filtered to 4402, so its only data row is 韶关市.
        excelService.getMoreExcel(excelService.reportPage(other, "{\"XZQDM\":\"4402\"}", null, null), wb);
        assertEquals(2, wb.getNumberOfSheets());
        assertEquals("广州市", wb.getSheet("面积表").getRow(2).getCell(0).getStringCellValue());
        assertFalse(wb.getSheet("面积表").getRow(1).getCell(0).getCellStyle().getFont().getBold());
        assertTrue(wb.getSheet("面积表").getRow(1).getCell(2).getCellStyle().getFont().getBold());
        assertEquals("韶关市", wb.getSheet("面积表二").getRow(2).getCell(0).getStringCellValue());
        // With one data row fewer, the display line sits at row 3; with null as the fourth
        // argument, it shows 广东省.
        assertEquals("广东省", wb.getSheet("面积表二").getRow(3).getCell(1).getStringCellValue());
    }

    @Test
    public void queryKeyThatIsNoColumnNameIsRefused() throws Exception {
        try {
            // A queryJson key that is not a plain column name is refused, and the message names
            // the key.
            excelService.reportPage(id, "{\"1=1 or XZQDM\":\"4401\"}", null, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("queryJson: 1=1 or XZQDM", e.getMessage());
        }
        // An unknown id gives a null page rather than an exception.
        Map page = excelService.reportPage("-1", "{}", null, null);
        assertEquals(null, page);
    }

    @Test
    public void filtersAndCellTextKeepTheirMeaning() throws Exception {
        baseService.executeSql("TDLY_T", "INSERT INTO TDLY_T VALUES ('4403', 'a\"b\\c', 1)");
        XSSFSheet sheet = excelService.getExcel(excelService.reportPage(id, "{\"XZQDM\":\"4403\"}", null, null)).getSheet("面积表");
        // The quote and backslash appear in the cell exactly as stored.
        assertEquals("a\"b\\c", sheet.getRow(2).getCell(1).getStringCellValue());
        // The where text is combined with the queryJson filter, so only the 4402 row, with MJ 3,
        // is shown.
        sheet = excelService.getExcel(excelService.reportPage(id, "{\"XZQDM\":\"4402\"}", "MJ > 10 OR MJ < 5", null)).getSheet("面积表");
        assertEquals("韶关市", sheet.getRow(2).getCell(0).getStringCellValue());
    }
}
