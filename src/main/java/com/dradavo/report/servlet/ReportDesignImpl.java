/*
 * Serves the report REST interface by parsing each request and handing it to a TableService bean
 * looked up from Spring on every call, so no service reference is kept between requests. Both save
 * methods parse the JSON text into a JSONObject. The blob variant first turns the O_REPORT string
 * into a byte array, while the nclob variant passes the object through unchanged. ServiceException
 * from saving, selecting or deleting is wrapped in WebApplicationException, which the JAX-RS
 * runtime answers with a 500 response.
 */
package com.dradavo.report.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.Config;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.core.spring.SpringBeanFactory;
import com.dradavo.core.util.StringUtils;
import com.dradavo.report.service.TableService;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.ws.rs.WebApplicationException;

/**
 * 统计报表服务实现类
 */
public class ReportDesignImpl implements ReportDesign {
	public void saveReport_blob(String data) {
		JSONObject jsonrow = JSON.parseObject(data);
        try {
        	// O_REPORT is converted only when the key exists and its text is not empty; other
        	// fields keep their parsed values.
        	if ( jsonrow.containsKey("O_REPORT") ) {
        		String oReport = jsonrow.getString("O_REPORT");
        		if ( StringUtils.isNotEmpty(oReport) ) {
        			// report.code names the charset; when it is empty or missing, utf-8 is used,
        			// where each Chinese character becomes three bytes, so a 10-character report
        			// gives 30 bytes.
        			String code = Config.getValue("report.code");
            		if ( StringUtils.isEmpty(code))
            			code = "utf-8";
        			byte[] bytes = oReport.getBytes(code);
        			// The value handed to saveReport is now a byte array rather than text. If the
        			// configured charset name is unknown, getBytes throws, the catch prints it,
        			// O_REPORT stays a string and the save still runs.
        			jsonrow.put("O_REPORT", bytes);
        		}
        	}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		TableService tableService = SpringBeanFactory.getBean(TableService.class);
        try {
			tableService.saveReport(jsonrow);
		} catch (ServiceException e) {
			// Save failures are printed and answered with an error status.
			e.printStackTrace();
			throw new WebApplicationException(e);
		}
	}

	public void saveReport_nclob(String data) {
		JSONObject jsonrow = JSON.parseObject(data);
		TableService tableService = SpringBeanFactory.getBean(TableService.class);
        try {
			tableService.saveReport(jsonrow);
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new WebApplicationException(e);
		}
	}

	public List<String> selectReport(String reportid) {
		TableService tableService = SpringBeanFactory.getBean(TableService.class);
		List<String> reportrow = null;
        try {
        	reportrow = tableService.selectReport(reportid);
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new WebApplicationException(e);
		}
        return reportrow;
	}
	public void deleteReport(String reportid) {
		TableService tableService = SpringBeanFactory.getBean(TableService.class);
        try {
        	tableService.deleteReport(reportid);
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new WebApplicationException(e);
		}
	}
	public void updateReport(String reportid) {
		TableService tableService = SpringBeanFactory.getBean(TableService.class);
        try {
        	tableService.updateReport(reportid);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
}
