/*
 * Builds dictionary translations for a report design. For every grouping cell with GroupType 1, it
 * finds the dictionary table and columns tied to the cell's field, loads that table's rows through
 * BaseService, and collects code and name pairs. The lookup queries fs_data_tablemetadata, then
 * fs_data_table, then the dictionary table itself, reusing one QueryFilter. Dictionary rows are
 * cached per instance by table and where clause. The result is a JSON string with a Translate
 * array and an empty Sort array.
 */
package com.dradavo.report.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.core.exception.ServiceException;
import com.dradavo.data.general.QueryFilter;
import com.dradavo.data.general.RowBase;
import com.dradavo.data.service.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * 报表字典项翻译
 */
@Repository
public class TranslateDao {

    private static final Logger logger = LoggerFactory.getLogger(TranslateDao.class);

    @Resource(name = "baseService")
    public BaseService baseService;

    /**
     * The key is the dictionary table name, an underscore and the where clause (empty when there
     * is none), so table T with no clause maps to "T_". This class never removes entries.
     */
    Map<String, List<RowBase>> cacheZd = new ConcurrentHashMap<>();

    /**
     * 字典项翻译
     */
    public String translate(String str) throws ServiceException {

        QueryFilter qf = new QueryFilter();
        qf.setIsAddSecurityFilter(true);
        qf.setAddCaptionField(true);
        JSONObject jsonObject = JSON.parseObject(str);
        String dataTableName = (String) jsonObject.get("DataTableName");
        // A schema prefix is dropped, so "S.TAB" becomes "TAB". A name that starts with a dot is
        // kept as is, because indexOf then returns 0.
        if (dataTableName.indexOf(".") > 0) {
            dataTableName = dataTableName.split("\\.")[1];
        }
        JSONArray cellJson = jsonObject.getJSONArray("CellJson");

        JSONArray transFieldArr = new JSONArray();
        /*第一步：循环找到配置的字典项和GroupType为1的字段名*/
        for (int i = 0; i < cellJson.size(); i++) {
            JSONObject cellObject = (JSONObject) cellJson.get(i);
            String className = cellObject.get("ClassName").toString();
            Integer groupType = cellObject.getInteger("GroupType");
            // Short-circuit evaluation means GroupType is read only for GroupDataCell entries, and
            // there it must be present because it is unboxed.
            if (className.equals("GroupDataCell") && groupType == 1) {
                String groupFieldName = (String) cellObject.get("GroupFieldName");
                logger.info("===============设计方案中需要翻译的字段：" + groupFieldName + "=============");
                // One filter serves every query. dispose is called on it for each field, and
                // select fields and the where string are set anew before each query.
                qf.dispose();
                qf.setSelectFields("S_CODETABLEWHERE,S_CODETABLEPK");
                qf.setWhereString("S_FIELDNAME= '" + escapeLiteral(groupFieldName) + "' and S_TABLEID= '" + escapeLiteral(dataTableName) + "'");
                List<RowBase> listDictionary = baseService.getEntityList("fs_data_tablemetadata", qf);
                //1.找到字段找到表名2.根据表名找到字段名3.获取数据结果集
                //S_FIELDNAME= 方案的字段名  S_TABLEID=方案的表名
                if (listDictionary.size() >= 1) {
                    //S_CODETABLEWHERE字段查询的filter
                    Object codeTableWhere = listDictionary.get(0).getOriginalObjects().get("S_CODETABLEWHERE");
                    //S_CODETABLEPK字段字典表的表名
                    Object codeTablePk = listDictionary.get(0).getOriginalObjects().get("S_CODETABLEPK");
                    // Without a dictionary table name the field is skipped and adds no Translate
                    // entry.
                    if(null==codeTablePk){
                        continue;
                    }
                    qf.setSelectFields("S_CODETABLEFIELD");
                    qf.setWhereString("S_TABLEID = '" + escapeLiteral(codeTablePk.toString()) + "'");
                    List<RowBase> listDataTab = baseService.getEntityList("fs_data_table", qf);
                    // Without an fs_data_table row the field is skipped, as with an empty value.
                    Object codeTableField = listDataTab.isEmpty() ? null : listDataTab.get(0).getOriginalObjects().get("S_CODETABLEFIELD");
                    if(null==codeTableField){
                        continue;
                    }
                    logger.info("===============如果为字典表为政区字典表则需要检查fs_data_table中字段：S_CODETABLEFIELD的值是否为空=============");
                    String codeField = String.valueOf(codeTableField);
                    // S_CODETABLEFIELD holds the code and name column names separated by a comma,
                    // so "DM,MC" gives code column DM and name column MC. A value without a comma
                    // makes array[1] throw.
                    String[] array = codeField.split(",");
                    String code = array[0];
                    String name = array[1];
                    logger.info("===============需要翻译的字段为：" + code + "," + name + "=============");
                    // A configured S_CODETABLEWHERE is used verbatim as the where clause;
                    // otherwise every row is selected.
                    if(null!=codeTableWhere ){
                    qf.setSelectFields("*");
                    qf.setWhereString(codeTableWhere.toString());
                    }else{
                        qf.setSelectFields("*");
                        qf.setWhereString("1=1");
                    }

                    List<RowBase> listTrans = null;
                    String  whereKey=(null==codeTableWhere?"":codeTableWhere+"");
                    String zdKey=codeTablePk.toString()+"_"+whereKey;
                    // Later calls with the same key get the cached list itself, so it is only read
                    // here.
                    if(cacheZd.containsKey(zdKey)){
                        listTrans = cacheZd.get(zdKey);
                    }else{
                        listTrans = baseService.getEntityList(codeTablePk.toString(), qf);
                        cacheZd.put(zdKey,listTrans);
                    }

                    if (listTrans.size() > 0) {
                        //<id,<1,2>>
                        List arrListDic = new ArrayList();
                        // Each Translate entry is a list whose first element is [cell ID],
                        // followed by [code, name] pairs, for example
                        // [["C1"],["01","A"],["02","B"]].
                        String id = cellObject.getString("ID");
                        List<String> listId = new ArrayList<>();
                        listId.add(id);
                        arrListDic.add(listId);
                        for (int k = 0; k < listTrans.size(); k++) {
                            Object cCode = listTrans.get(k).getOriginalObjects().get(code);
                            Object cName = listTrans.get(k).getOriginalObjects().get(name);
                            List<String> codename = new ArrayList<>();
                            // Dictionary rows missing either the code or the name are left out.
                            if (cCode != null && cName != null) {
                                codename.add(cCode.toString());
                                codename.add(cName.toString());
                                arrListDic.add(codename);
                            }
                        }
                        transFieldArr.add(arrListDic);
                    } else {
                        logger.info("字段" + groupFieldName + "未在字典表:" + codeTablePk + "中注册");
                    }

                } else {
                    logger.info("没有配置字典项");
                }
            }

        }
        JSONObject translateJson = new JSONObject();
        translateJson.put("Translate", transFieldArr);
        JSONArray sortFieldArr = new JSONArray();

        translateJson.put("Sort", sortFieldArr);

        return translateJson.toString();

    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeLiteral(String value) {
        // Doubling quotes keeps a value inside its SQL literal, so a'b becomes a''b. null passes
        // through and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }


}
