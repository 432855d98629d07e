/*
 * Serves report endpoints under /report, with request values bound by parameter name. One returns
 * report content from ReportService as the response body. Another parses a query for an object id,
 * and a third writes the field values from TableService as a JSON array.
 */
package com.dradavo.report.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.core.util.StringUtils;
import com.dradavo.report.service.ReportService;
import com.dradavo.report.service.TableService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报表输出Controller
 */
@Controller
@RequestMapping("/report")
public class ReportController {

    @Autowired
    private ReportService reportService;
    @Autowired
    private TableService tableService;

    /**
     * 显示报表业务：根据接收参数获取报表配置信息，生成报表表格
     */
    @RequestMapping("/showreport.do")
    @ResponseBody
    public List reportForm(String reportId, String queryJson, String strFilter, String country, String showthead)
            throws ServiceException {
        // An empty reportId yields a null body instead of a call to the service.
        if (StringUtils.isNotEmpty(reportId)) {
            List pageform = reportService.reportform(reportId, queryJson, strFilter, country, showthead);
            // The service result is copied into a fresh list, and that list is what gets
            // serialized.
            List listsr = new ArrayList();
            listsr.addAll(pageform);
            return listsr;
        } else {
            return null;
        }

    }

    /**
     * 地类
     */
    @RequestMapping("/category.do")

    public String category(HttpServletRequest request, HttpServletResponse response) throws ServiceException {
        String queryJson = request.getParameter("queryJson");
        JSONObject jsonObject = JSON.parseObject(queryJson);
        jsonObject.get("OBJECTID");
        return null;
    }

    /**
     * 地类树形结构
     */
    @RequestMapping("/treeCategory.do")

    public void treeCategory(HttpServletRequest request, HttpServletResponse response) throws ServiceException, IOException {
        String strWhere = request.getParameter("queryJson");
        String id = request.getParameter("reportid");
        String stablename = request.getParameter("sname");
        String isused = request.getParameter("isused");
        // The reportid, sname and isused parameters are passed on unchanged, with queryJson as the
        // filter text.
        List<String> rows = tableService.selectByField(id, strWhere, stablename, isused);
        // The JSON is written to the writer by hand. The content type with its UTF-8 charset must
        // be set before getWriter is called for the charset to apply.
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSON.toJSONString(rows));
    }

}
