/*
 * Builds Excel downloads of statistical reports through ExcelService. Each endpoint first calls
 * reportPage to get a report's data map. It then builds either one workbook per report (a single
 * download, or a zip of several files) or one shared workbook that all reports go into. The batch
 * endpoints take report ids as one comma-separated string. Output goes straight to the servlet
 * output stream, and nothing is written when the required parameters are empty.
 */
package com.dradavo.report.controller;

import com.dradavo.core.exception.ServiceException;
import com.dradavo.core.util.StringUtils;
import com.dradavo.report.service.ExcelService;
import com.dradavo.report.util.ZipFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 统计报表导出为Excel
 *
 */
@Controller
public class ExportExcelController {

    private static final Logger logger = LoggerFactory.getLogger(ExportExcelController.class);

    @Autowired(required = true)
    private ExcelService excelService;

    /**
     * 统计报表导出为Excel String reportId 统计报表id String
     * queryJson 查询条件 String strFilter 过滤条件（前台行列过滤里面配置的过滤条件）
     */
    @RequestMapping("/report/exportExcel.do")
    public void exportExcel(HttpServletRequest request, HttpServletResponse response, String reportId, String queryJson,
            String strFilter, String country) throws ServiceException, IOException {
        // With an empty reportId the method returns without touching the response, so the client
        // gets an empty body and no attachment header.
        if (StringUtils.isNotEmpty(reportId)) {
            Map mapData = excelService.reportPage(reportId, queryJson, strFilter, country);
            Object reportName = mapData.get("reportName");
            XSSFWorkbook wb = excelService.getExcel(mapData);
            // The map from reportPage must carry reportName. URL-encoding with UTF-8 keeps
            // non-ASCII names intact inside the header, but spaces become plus signs, so a name "A
            // B" is sent as "A+B.xlsx".
            String fileName = URLEncoder.encode(reportName.toString() + ".xlsx", "utf-8");// 设置文件名，根据业务需要替换成要下载的文件名

            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            ServletOutputStream out = response.getOutputStream();
            wb.write(out);
            out.close();
        }

    }

    /**
     * 多个统计报表导出为Excel
     * 
     * @throws Exception
     */
    @RequestMapping("/report/BatchExportExcel.do")
    public void batchExportExcel(HttpServletRequest request, HttpServletResponse response, String queryJson,
            String reportId, String strFilter, String country) throws Exception {
        long start = System.currentTimeMillis();
        // Each element is a map with key name (the entry's file name) and key os (that workbook's
        // bytes), which is the shape passed to ZipFile.zipBytes.
        List list_stream = new ArrayList();// 存放多个字节输出流
        request.setCharacterEncoding("utf-8");
        // 多个报表id转list
        String[] stringArr = StringUtils.isEmpty(reportId) ? new String[0] : reportId.split(",");
        // Example: "12,34" yields ids "12" and "34". String.split drops trailing empty pieces, so
        // "12,34," gives the same two ids, while "12,,34" keeps an empty id in the middle.
        List reportids = Arrays.asList(stringArr);

        if (StringUtils.isNotEmpty(queryJson) && StringUtils.isNotEmpty(reportids)) {

            for (int i = 0; i < reportids.size(); i++) {
                Object reportid = reportids.get(i);
                // 获取数据

                Map mapData = excelService.reportPage(reportid.toString(), queryJson, strFilter, country);
                Object reportName = mapData.get("reportName");

                // 生成Excel
                XSSFWorkbook wb = excelService.getExcel(mapData);

                // 将excel转成指定的格式：xx.xlsx
                Map map_excel = new HashMap<>();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                String name = reportName.toString() + ".xlsx";
                wb.write(os);
                map_excel.put("name", name);
                map_excel.put("os", os);
                list_stream.add(map_excel);

                // Closing a ByteArrayOutputStream has no effect on its buffer, so the bytes stored
                // in the map stay readable for zipping.
                os.close();
            }

            // Every workbook stays in memory until the zip is built, so memory use grows with the
            // number and size of the reports.
            ByteArrayOutputStream zipBytes = ZipFile.zipBytes(list_stream);
            ByteArrayInputStream myInputStream = new ByteArrayInputStream(zipBytes.toByteArray());

            String fileName = URLEncoder.encode("统计报表导出.zip", "utf-8");// 设置文件名，根据业务需要替换成要下载的文件名

            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\" ");

            ServletOutputStream out = response.getOutputStream();
            // Copies the in-memory zip in 1024-byte chunks until read returns -1.
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = myInputStream.read(b)) != -1) {
                out.write(b, 0, len);
            }
            myInputStream.close();
            out.flush();
            out.close();

            long end = System.currentTimeMillis();

            logger.info("后台处理所用时间：" + (end - start) + "毫秒");
        }

    }

    /**
     * 多个统计报表导出为Excel多页签
     */
    @RequestMapping("/report/ExportSheets.do")
    public void exportSheets(HttpServletRequest request, HttpServletResponse response, String queryJson, String reportId,
            String strFilter, String country) throws Exception {

        request.setCharacterEncoding("utf-8");

        // 多个报表id转list
        String[] stringArr = StringUtils.isEmpty(reportId) ? new String[0] : reportId.split(",");
        List reportids = Arrays.asList(stringArr);

        if (StringUtils.isNotEmpty(queryJson) && StringUtils.isNotEmpty(reportids)) {
            // 创建Excel模板
            XSSFWorkbook wb = new XSSFWorkbook();
            // getMoreExcel receives the same workbook for every id, so all reports land in one
            // file in the order the ids were given.
            for (int i = 0; i < reportids.size(); i++) {
                String id = reportids.get(i).toString();
                // 获取数据
                Map mapData = excelService.reportPage(id, queryJson, strFilter, country);
                // 将报表数据写入工作簿
                excelService.getMoreExcel(mapData, wb);

            }
            String fileName = URLEncoder.encode("统计报表导出.xlsx", "utf-8");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            ServletOutputStream out = response.getOutputStream();
            wb.write(out);
            out.close();
        }

    }

}
