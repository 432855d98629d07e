/*
 * Turns a report design JSON into an HTML table string and offers a regex helper that blanks JSON
 * nulls. findReportsByPage fills the placeholder texts near the end of Data with the current year
 * and a statistics unit. It then walks the RowAndColumn grid row by row, emitting each row's cells
 * in column order with their spans. It returns a list holding the HTML and the column bound.
 */
package com.dradavo.report.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavo.report.util.ReadUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.web.util.HtmlUtils;

@Repository
public class PageDao {

    public static void main(String[] args) {
        String strjson = ReadUtil.read("C:\\ReportForm.txt");
        strjson = blankNulls(strjson);
        JSONObject.parseObject(strjson);
    }

    /** JSON字符串或null值 */
    private static final Pattern STRING_OR_NULL = Pattern.compile("(\"(?:[^\"\\\\]|\\\\.)*\")|null");

    /**
     * 将JSON中的null值及"null"值替换为""，字符串里的null不变
     */
    public static String blankNulls(String json) {
        // Quoted strings are matched as whole tokens first, so a null inside a string is left
        // alone. A bare null, or exactly "null", becomes "". Other strings go back through
        // quoteReplacement so backslashes and dollar signs stay literal. Example:
        // {"a":null,"b":"null","c":"x null"} becomes {"a":"","b":"","c":"x null"}, and a key
        // spelled "null" is blanked too.
        return STRING_OR_NULL.matcher(json)
                .replaceAll(m -> m.group(1) == null || m.group(1).equals("\"null\"") ? "\"\"" : Matcher.quoteReplacement(m.group(1)));
    }

    public List findReportsByPage(String data, String country, String showthead) {


        List listRes = new ArrayList();

        JSONObject jsonObject = JSONObject.parseObject(data);

        JSONArray cellStyle = jsonObject.getJSONArray("CellStyle");
        // Each Data entry is read as [text, row, column, rowspan, colspan], with rows and columns
        // counted from 1.
        JSONArray data1 = jsonObject.getJSONArray("Data");
        // kk counts back from the end of Data to the unit cell. By default the time cell is third
        // from last and the unit cell is second from last.
        int kk = 2;
        JSONArray tjTime1 = (JSONArray) data1.get(data1.size() - 3);


        JSONArray tjTime = (JSONArray) data1.get(data1.size() - 3);
        String time = (String) tjTime.get(0);
        // When the third-from-last cell holds the unit placeholder, both cells move one step back.
        // With 10 cells, time and unit go from indexes 7 and 8 to indexes 6 and 7.
        if ("[统计单位]".equals(time)) {
            kk = 3;
            tjTime1 = (JSONArray) data1.get(data1.size() - kk - 1);
            tjTime = (JSONArray) data1.get(data1.size() - kk - 1);
            time = (String) tjTime.get(0);
        }
        Calendar cal = Calendar.getInstance();
        String year = cal.get(Calendar.YEAR) + "";
        String newStr = time.replace("[时间]", year);
        Collections.replaceAll(tjTime, time, newStr);
        Collections.replaceAll(data1, tjTime1, tjTime);

        JSONArray tjTime2 = (JSONArray) data1.get(data1.size() - 3);
        System.out.println(tjTime2);
        JSONArray tongji1 = (JSONArray) data1.get(data1.size() - kk);

        JSONArray tongji = (JSONArray) data1.get(data1.size() - kk);
        // The unit placeholder gets the given country, or a fixed default unit name when country
        // is empty.
        if (StringUtils.isNotEmpty(country)) {
            Collections.replaceAll(tongji, "[统计单位]", "统计单位:" + country);
            Collections.replaceAll(data1, tongji1, tongji);
        } else {
            Collections.replaceAll(tongji, "[统计单位]", "统计单位:" + "广东省");
            Collections.replaceAll(data1, tongji1, tongji);
        }
        System.out.println(tongji);

        JSONArray rowAndCols = jsonObject.getJSONArray("RowAndColumn");


        Object titleByXEndRow = jsonObject.get("TitleByXEndRow");
        Object titleByYEndCol = jsonObject.get("TitleByYEndCol");

        StringBuffer tablesb = new StringBuffer("<table border='1' id='senfe'>");
        // RowAndColumn holds exclusive bounds: [5,4] yields rows 1 to 4 and columns 1 to 3. All
        // grid numbers must be JSON integers for the int casts.
        for (int i = 1; i < (int) rowAndCols.get(0); i++) {
            if (i == 1) {
                tablesb.append("<thead>");
            }
            // The tbody opens on the first row after TitleByXEndRow, and the thead closes after
            // that row, so header and body never overlap.
            if (i == (int) titleByXEndRow + 1) {
                tablesb.append("<tbody>");
            }
            if (i < 4) {
                tablesb.append("<tr class='bb_tr' >");
            } else {
                tablesb.append("<tr>");
            }
            List<JSONArray> list = new ArrayList<>();
            //第几行

            for (int j = 0; j < data1.size(); j++) {
                if (((int) data1.getJSONArray(j).get(1) == i)) {
                    list.add(data1.getJSONArray(j));
                }
            }
            for (int k = 1; k < (int) rowAndCols.get(1); k++) {
                List<JSONArray> list1 = new ArrayList<>();

                for (int m = 0; m < list.size(); m++) {
                    if ((int) list.get(m).get(2) == k && (int) list.get(m).get(1) == i) {

                        list1.add(list.get(m));
                        // In row 3, column 1 gets id bb_left, columns 3 and 4 get id bb_right, and
                        // the other columns get class bb_right.
                        if (i == 3) {
                            if (k == 1) {
                                tablesb.append("<td align='center' id='bb_left' rowspan='" + (int) list.get(m).get(3) + "' colspan='" + (int) list.get(m).get(4) + "' nowrap='nowrap'>" + HtmlUtils.htmlEscape(String.valueOf(list.get(m).get(0)), "UTF-8") + "</td>");
                            } else if (k == 4 || k == 3) {
                                tablesb.append("<td align='center' id='bb_right' rowspan='" + (int) list.get(m).get(3) + "' colspan='" + (int) list.get(m).get(4) + "' nowrap='nowrap'>" + HtmlUtils.htmlEscape(String.valueOf(list.get(m).get(0)), "UTF-8") + "</td>");
                            } else {
                                tablesb.append("<td align='center' class='bb_right' rowspan='" + (int) list.get(m).get(3) + "' colspan='" + (int) list.get(m).get(4) + "' nowrap='nowrap'>" + HtmlUtils.htmlEscape(String.valueOf(list.get(m).get(0)), "UTF-8") + "</td>");
                            }
                        } else {
                            tablesb.append("<td align='center' rowspan='" + (int) list.get(m).get(3) + "' colspan='" + (int) list.get(m).get(4) + "' nowrap='nowrap'>" + HtmlUtils.htmlEscape(String.valueOf(list.get(m).get(0)), "UTF-8") + "</td>");
                        }


                    }
                }
                // With showthead "2", a body position past the title columns that has no cell of
                // its own gets an empty td. Otherwise such positions, for example ones covered by
                // a span, emit nothing.
                if ("2".equals(showthead)) {
                    if (i > (int) titleByXEndRow && k > (int) titleByYEndCol) {
                        if (list1.size() == 0 || list1 == null)
                            tablesb.append("<td></td>");
                    }
                }
            }
            tablesb.append("</tr>");

            if (i == (int) titleByXEndRow) {
                tablesb.append("</thead>");
            }
            if (i == (int) rowAndCols.get(0) - 1) {
                tablesb.append("</tbody>");
            }
        }
        tablesb.append("</table>");
        listRes.add(tablesb.toString());
        listRes.add(rowAndCols.get(1));
        return listRes;
    }


}
