/*
 * Produces the data for one stored report design. It loads the active FS_REPORT_ROW row by
 * OBJECTID and decodes its O_REPORT bytes into a plan string. A ReportForm compiles that plan into
 * per-cell SQL delivered as a JSON array. Each statement is rewritten to add the user's equality
 * conditions from queryJson and run against the row's source table. The rows are serialized into a
 * JSON array and fed back to the ReportForm. After the plan is translated, the assembled structure
 * is blanked of nulls and paged by PageDao. When showthead is "1", the cell queries are skipped
 * and only the structure is paged.
 */
package com.dradavo.report.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.Config;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.core.util.StringUtils;
import com.dradavo.data.general.GlobalParameter;
import com.dradavo.data.general.QueryFilter;
import com.dradavo.data.general.RowBase;
import com.dradavo.data.service.BaseService;
import com.dradavo.report.dao.PageDao;
import com.dradavo.report.dao.TranslateDao;
import com.dradavo.report.util.SqlUtil;
import com.lorvetec.api.report.ReportForm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 报表数据生成服务
 */
@Service
public class ReportService {


    private static final Logger logger = LoggerFactory.getLogger(ReportService.class);

    /**
     * Injected by bean name; serves both the design lookup and the per-cell data queries.
     */
    @Resource(name = "baseService")
    public BaseService baseService;

    @Resource
    private PageDao pageDao;

    @Resource
    private TranslateDao translateDao;
    /**
     * 根据报表设计方案生成报表数据并分页返回
     *
     * @throws ServiceException
     */

    public List reportform(String reportId, String queryJson, String strFilter, String country, String showthead) throws ServiceException {

        //报表设计方案 处理

        ReportForm reportForm = new ReportForm();


        // The security filter is on, and only rows with I_ISUSED = 1 and the given OBJECTID are
        // read. reportId goes through toLiteral so quotes inside it are doubled.
        QueryFilter qf = new QueryFilter();
        qf.setIsAddSecurityFilter(true);
        qf.setWhereString("I_ISUSED = " + 1);  //0：作废，1：生效
        qf.setWhereString(qf.getWhereString() + " and OBJECTID =" + toLiteral(reportId));
        List<RowBase> list = baseService.getEntityList("FS_REPORT_ROW", qf);


        // Kept outside the branch because the translation step further down needs the decoded plan
        // again.
        String planString = null;
        if (list != null && list.size() > 0) {

            //首先获取Blob方案
            byte[] content = (byte[]) list.get(0).getOriginalObjects().get("O_REPORT");

            //数据源表名
            Object sourcetablename = list.get(0).getOriginalObjects().get("S_SOURCETABLENAME");

            // A row with an empty or absent O_REPORT stops the report with a RuntimeException,
            // before the form is built.
            if (StringUtils.isEmpty(content))
                throw new RuntimeException("报表设计方案为空！");

            //将二进制字节数组按配置的编码(默认UTF-8)转为字符串
            try {

                // Charset name comes from config key report.code, falling back to utf-8 when
                // empty. An unknown name raises UnsupportedEncodingException, rethrown as
                // ServiceException.
                String code = Config.getValue("report.code");
                code = StringUtils.isEmpty(code) ? "utf-8" : code;

                planString = new String(content, code);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                logger.error(">>[【O_REPORT】值由byte转换为string失败，原因：" + e.getMessage());
                throw new ServiceException("【O_REPORT】值由byte转换为string失败：" + e.getMessage(), e);
            }


            // 传递方案给底层编译
            reportForm.BuildSQL(planString);


            //传递统计租区信息给底层编译
            if (null != strFilter)
                reportForm.SetStatisticsZQ(strFilter);

            //序列化Json获取sql
            String getSQL = reportForm.GetSQL();

            //底层没有得到sql时返回的是字符串“null”
            if ("null".equals(getSQL)) {
                // Substituting "[]" makes the parse below yield an empty array. The cell loop then
                // runs zero times and the report is built from empty data.
                logger.info("设计方案传到底层C++接口后没有得到sql,请检查设计方案的正确性(是否乱码)或者库文件版本。");
                getSQL = "[]";
            }


            //将sql序列化为JSONArray对象
            JSONArray jsonarray = JSON.parseArray(getSQL);


            //用户自定义条件处理

            //初始化whereString
            String where = " 1=1 ";

            //控制台接口得到的sql 前半部分
            String str1 = "";

            //控制台接口得到的sql 后半部分
            String str2 = "";

            //判空
            if (StringUtils.isNotEmpty(queryJson)) {

                //自定义Json查询条件序列化

                JSONObject reportJson = JSON.parseObject(queryJson);

                // Every non-empty value appends an equality test with single quotes doubled, and
                // its key must pass ExcelService.isColumnName. For example, {"S_AREA":"O'Neil"}
                // turns where into " 1=1 and S_AREA='O''Neil'".
                Iterator<String> iterator = reportJson.keySet().iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    String value = reportJson.getString(key);

                    if (StringUtils.isNotEmpty(value)) {
                        if (!ExcelService.isColumnName(key)) {
                            throw new IllegalArgumentException("queryJson: " + key);
                        }
                        where = where + "and " + key + "='" + value.replace("'", "''") + "'";
                    }

                }

            }


            //结果集Jsonarray
            StringBuilder strArray = new StringBuilder("[");

            //结果集
            StringBuilder strObj = new StringBuilder();


            // showthead must be non-null here. With "1", no cell SQL runs and the where built
            // above has no effect; the form is read, disposed and paged directly.
            if (showthead.equals("1")) {
                // 解析方案 返回组装好的结构
                String getReportForm = reportForm.GetReportForm();

                reportForm.dispose();

                //分页 结果返回
                List showpage = pageDao.findReportsByPage(getReportForm, country, showthead);

                return showpage;
            }


            // Each element is a two-item array [index, sql]. Each cell yields
            // {"Index":n,"ReportFromData":[...]} followed by a comma.
            for (int i = 0; i < jsonarray.size(); i++) {

                //jsonarray里面保存的是每一个单元格的数据JSonArray对象
                strObj.append("{");
                strObj.append("\"Index\":");
                strObj.append(jsonarray.getJSONArray(i).getIntValue(0));


                strObj.append(",");
                strObj.append("\"ReportFromData\":");

                // The statement must contain uppercase FROM and GROUP BY. str1 keeps everything
                // through "FROM " (the +5 covers the keyword and one following character). For
                // "SELECT A,SUM(B) FROM T WHERE X=1 GROUP BY A", str1 is "SELECT A,SUM(B) FROM ".
                String stringsql = jsonarray.getJSONArray(i).getString(1);

                //sql的前半部分 select。。From
                str1 = stringsql.substring(0, stringsql.indexOf("FROM") + 5);


                // sql的后半部分  where 后面的条件 group by 。。
                if (stringsql.indexOf("WHERE") > -1) {

                    // Only in the WHERE branch, comparisons with an empty string are rewritten to
                    // an IS NOT NULL test before the indexes below are taken.
                    stringsql = stringsql.replaceAll("<> ''", "IS NOT NULL");


                    // The original conditions are wrapped in parentheses so an OR inside them
                    // cannot bind with the added filters. The example becomes "... FROM T WHERE (
                    // X=1 ) AND 1=1  GROUP BY A".
                    str2 = stringsql.substring(stringsql.indexOf("FROM") + 5, stringsql.indexOf("WHERE") + 5) + " (" + stringsql.substring(stringsql.indexOf("WHERE") + 5, stringsql.indexOf("GROUP BY")) + ") AND" + where + " " + stringsql.substring(stringsql.indexOf("GROUP BY"));


                } else {

                    // Without a WHERE, " WHERE " plus the user conditions is inserted before GROUP
                    // BY. If GROUP BY is absent, indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    str2 = stringsql.substring(stringsql.indexOf("FROM") + 5, stringsql.indexOf("GROUP BY")) + " WHERE " + where + " " + stringsql.substring(stringsql.indexOf("GROUP BY"));


                }
                //拼接sql
                stringsql = str1 + str2;


                // 将sql 里面的列提取出来 放在list集合里面

                List  tabColumns=   SqlUtil.getSqlColumns(stringsql);



                // One parameter per extracted column, named by the column text and typed "STRING".
                // The rewritten SQL then runs against the row's S_SOURCETABLENAME.
                GlobalParameter[] globalParameter = new GlobalParameter[tabColumns.size()];

                for (int m = 0; m < tabColumns.size(); m++) {


                    globalParameter[m] = new GlobalParameter( null, null, tabColumns.get(m).toString(), "STRING");

                }


                //执行sql
                List<RowBase> datalist = baseService.getDataTableSql(sourcetablename.toString(), stringsql, globalParameter);

                //判断查询结果是否有数据
                if (datalist.size() > 0) {

                    StringBuilder strA = new StringBuilder("[");

                    StringBuilder strB = new StringBuilder();

                    // Each row becomes an array in column order. All columns but the last are JSON
                    // strings via String.valueOf, so a null becomes "null". The last column is
                    // written raw, and as 0.0 when null. With columns [AREA, SUM(B)] and a row
                    // {AREA:"N", SUM(B):5}, the result is ["N",5].
                    for (RowBase rowBase : datalist) {

                        strB.append("[");
                        HashMap originalObjects = rowBase.getOriginalObjects();

                        for (int k = 0; k < tabColumns.size(); k++) {
                            String temp_key = (String) tabColumns.get(k);

                            // Lookup uses the column text with all whitespace removed, so "SUM( B
                            // )" is looked up as "SUM(B)".
                            String key = temp_key.replaceAll("\\s*", "");

                            if (k < tabColumns.size() - 1) {

                                strB.append(JSON.toJSONString(String.valueOf(originalObjects.get(key))));
                                strB.append(",");

                            } else {

                                if (null != originalObjects.get(key))
                                    strB.append(originalObjects.get(key));

                                else
                                    strB.append(0.0);

                            }

                        }
                        strB.append("]");
                        strB.append(",");
                    }
                    strA.append(strB);
                    // Drops the comma after the last row; this is safe here because datalist has
                    // at least one row.
                    strA.deleteCharAt(strA.length() - 1);
                    strA.append("]");
                    strObj.append(strA);

                    strObj.append("}");
                    strObj.append(",");
                } else {

                    // A query with no rows still yields "ReportFromData":[], so every index from
                    // the plan appears in the output.
                    StringBuilder strc = new StringBuilder("[");

                    strc.append("]");
                    strObj.append(strc);

                    strObj.append("}");
                    strObj.append(",");

                }

            }


            strArray.append(strObj);
            // Each cell left a trailing comma, which is removed only if a cell was written; with
            // no cells the result is "[]".
            if (strObj.length() > 0)
                strArray.deleteCharAt(strArray.length() - 1);


            strArray.append("]");


            // Data goes in first, then the translated plan; the finished structure is read with
            // GetReportForm before dispose releases the form.
            reportForm.BuidTree(strArray.toString());

            //报表设计方案 翻译
            String translate = translateDao.translate(planString);

            //构建报表结构
            reportForm.SortAndSranslateJson(translate);

            // 解析方案 返回组装好的结构
            String getReportForm = reportForm.GetReportForm();
            reportForm.dispose();

            //将结果集中的null及"null"值替换为""，字符串中的null不变
            getReportForm = PageDao.blankNulls(getReportForm);


            // The same paging call as the showthead branch, but now over the structure filled with
            // query data.
            List showpage = pageDao.findReportsByPage(getReportForm, country, showthead);

            return showpage;
        } else {
            // No active design matched: the unused form is disposed and null is returned, so
            // callers must handle null.
            reportForm.dispose();
            logger.info("没有从 FS_REPORT_ROW 表中查询到数据");
        }


        return null;
    }

    /**
     * Builds a SQL string literal by doubling single quotes, e.g. a'b becomes 'a''b'; null becomes
     * the bare keyword NULL.
     */
    private static String toLiteral(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }


}
