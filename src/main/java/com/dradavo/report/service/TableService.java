/*
 * Reads and writes report designs in FS_REPORT_ROW through BaseService. saveReport replaces a
 * design by S_ID: it deletes any row with that id, then saves every key of the incoming JSON.
 * selectReport decodes the O_REPORT blob with the report.code charset and embeds it as nested JSON
 * in each returned row string. selectByField returns rows as stored, filtered by equality
 * conditions taken from queryJson. Values go through toLiteral and filter keys must pass
 * ExcelService.isColumnName. Only selectByField turns the security filter on.
 */
package com.dradavo.report.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.Config;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.core.util.StringUtils;
import com.dradavo.data.general.QueryFilter;
import com.dradavo.data.general.RowBase;
import com.dradavo.data.general.UpdateFilter;
import com.dradavo.data.service.BaseService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 报表方案表的读写操作
 */
@Service
public  class TableService {

    Logger logger  = Logger.getLogger(TableService.class);

    @Resource(name = "baseService")
    public BaseService baseService;

    //保存一个报表方案

    public void saveReport(JSONObject mapdata)throws ServiceException{


        // Both keys must be present; a missing one throws NullPointerException on toString, before
        // anything is deleted.
        String sID = mapdata.get("S_ID").toString();
        String S_NAME = mapdata.get("S_NAME").toString();

        logger.info("S_ID="+sID +" NAME="+ S_NAME);


        //删除报表方案 S_ID，且保存新的报表方案

        baseService.executeSql("FS_REPORT_ROW","delete FS_REPORT_ROW where S_ID='"+sID.replace("'", "''")+"'");



        //保存该对象　

        HashMap rowMap = new HashMap();

        // Every key of the JSON, S_ID included, becomes a column value in the saved row,
        // unchanged.
        Set<String> keySet = mapdata.keySet();
        Iterator<String> keyIter = keySet.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();

            rowMap.put(key, mapdata.get(key));
        }
        baseService.save("FS_REPORT_ROW", rowMap);

    }


    //删除一条报表方案
    public void deleteReport(String reportid) throws ServiceException {

        // With the security filter off, deletion is limited only by the OBJECTID match.
        QueryFilter qf = new QueryFilter();
        qf.setIsAddSecurityFilter(false);
        qf.setWhereString("OBJECTID=" + toLiteral(reportid));
        baseService.del("FS_REPORT_ROW", qf);
    }


    //更新一条报表方案

    public void updateReport(String reportid) throws ServiceException {

        // Targets rows by OBJECTID with the security filter off.
        UpdateFilter uf = new UpdateFilter();
        uf.setIsAddSecurityFilter(false);
        uf.setWhereString("OBJECTID="+ toLiteral(reportid));

        baseService.update("FS_REPORT_ROW", uf);
    }


    //查询报表方案，reportid为空时查询全部
    public List<String> selectReport(String reportid)  throws ServiceException {

        // Shared by both branches: with an empty reportid no where string is set, so every row is
        // returned.
        QueryFilter qf = new QueryFilter();
        qf.setIsAddSecurityFilter(false);

        List<String> jsonList = new ArrayList<String>();
        //O_REPORT按保存时的字符集(report.code，默认utf-8)解码
        String code = Config.getValue("report.code");
        // With report.code unset, utf-8 is used. An unknown or illegal name makes Charset.forName
        // throw, and nothing is read.
        Charset charset = Charset.forName(StringUtils.isEmpty(code) ? "utf-8" : code);
        if(StringUtils.isNotEmpty(reportid)){

            qf.setWhereString("OBJECTID ="+toLiteral(reportid));

            List<RowBase> list = baseService.getDataTable("FS_REPORT_ROW", qf);
            for (RowBase rowBase : list) {
                HashMap originalMap = rowBase.getOriginalObjects();

                //将原始对象的blob类型转化为json对象 否则 map转化为json字符串，blob的内容变为乱码的情况
                byte[] content = (byte[])originalMap.get("O_REPORT");
                // Each row must have O_REPORT; a null array makes the String constructor throw
                // NullPointerException.
                String strblob = new String (content, charset);
                JSONObject fromObject = JSON.parseObject(strblob);

                // Replacing the bytes with the parsed object makes toJSONString nest the design as
                // JSON instead of serializing the raw byte array.
                originalMap.remove("O_REPORT");
                originalMap.put("O_REPORT", fromObject);


                String strjson = JSON.toJSONString(originalMap);
                jsonList.add(strjson);

            }

            return jsonList;
        }


        // Same conversion as above, applied to every row in the table.
        List<RowBase> list = baseService.getDataTable("FS_REPORT_ROW", qf);
        for (RowBase rowBase : list) {
            HashMap originalMap = rowBase.getOriginalObjects();

            //将原始对象的blob类型转化为json对象 否则 map转化为json字符串，blob的内容变为乱码的情况
            byte[] content = (byte[])originalMap.get("O_REPORT");
            String strblob = new String (content, charset);
            JSONObject fromObject = JSON.parseObject(strblob);

            originalMap.remove("O_REPORT");
            originalMap.put("O_REPORT", fromObject);


            String strjson = JSON.toJSONString(originalMap);
            jsonList.add(strjson);

        }

        return jsonList;


    }


    //根据用户自定义条件查询方案列表

    public List<String> selectByField(String reportid, String queryJson,String sname, String isused)throws ServiceException{

        QueryFilter qf = new QueryFilter();

        qf.setIsAddSecurityFilter(true);

        // queryJson must parse to a map of strings, and empty values are skipped. A null value
        // yields key=NULL. The first condition has no leading "and". For example,
        // {"S_NAME":"A","I_ISUSED":"1"} yields S_NAME='A' and I_ISUSED='1', in HashMap iteration
        // order.
        HashMap<String,String> hs=(HashMap<String,String>)JSON.parseObject(queryJson, HashMap.class);
        Set<Map.Entry<String,String>> set=hs.entrySet();
        for(Map.Entry<String,String> entry:set){

            String key = entry.getKey();
            String value = entry.getValue();

            if(!"".equals(value)) {
                if (!ExcelService.isColumnName(key)) {
                    throw new IllegalArgumentException("queryJson: " + key);
                }
                //各条件以and相连
                qf.setWhereString((qf.getWhereString() == null ? "" : qf.getWhereString() + " and ") + key+"="+toLiteral(value));
            }

        }

        List<RowBase> list = baseService.getDataTable("FS_REPORT_ROW", qf);

        List<String> jsonList = new ArrayList<String>();

        for (RowBase rowBase : list) {
            HashMap originalMap = rowBase.getOriginalObjects();
            // Unlike selectReport, O_REPORT is not decoded here and is serialized with the rest of
            // the raw row.
            String strjson = JSON.toJSONString(originalMap);
            jsonList.add(strjson);

        }

        return jsonList;
    }

    /**
     * Builds a SQL string literal by doubling single quotes, e.g. a'b becomes 'a''b'; null becomes
     * the bare keyword NULL.
     */
    private static String toLiteral(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

}
