package com.dradavo.report.servlet;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * 统计报表服务接口
 * 
 */
@Path("/reportservice")
public interface ReportDesign {

	/**
	 * 统计报表(统计报表设计,统计报表浏览)保存接口
	 * 
	 * @param data
	 *            - 报表数据(JSON)
	 */
	@POST
	@Path("/saveReport_b")
	void saveReport_blob(String data);

	/**
	 * 统计报表(统计报表设计,统计报表浏览)保存接口
	 * 
	 * @param data
	 *            - 报表数据(JSON)
	 */
	@POST
	@Path("/saveReport_n")
	void saveReport_nclob(String data);

	/**
	 * 查询统计报表(统计报表设计,统计报表浏览)接口
	 * 
	 * @param reportid
	 *            - 报表标识
	 */
	@POST
	@Path("/selectReport")
	@Produces(MediaType.APPLICATION_JSON)
	List<String> selectReport(String reportid);

	/**
	 * 删除统计报表(统计报表设计,统计报表浏览)接口
	 * 
	 * @param reportid
	 *            - 报表标识
	 */
	@POST
	@Path("/deleteReport")
	void deleteReport(String reportid);
	/**
	 * 重命名统计报表(统计报表设计,统计报表浏览)接口
	 * 
	 * @param reportid
	 *            - 报表数据
	 */
	@POST
	@Path("/updateReport")
	void updateReport(String reportid);

}
