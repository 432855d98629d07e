/*
 * STAND-IN for the native C++ report engine behind com.lorvetec.api.report.ReportForm, which can't
 * be had here. stubs/native/ReportJNI.c forwards each native method of ReportForm to the static
 * method of the same name here; one engine a handle (create gives it, destroy drops it).
 *
 * The design it reads is the JSON saved in O_REPORT: DataTableName (the source table), CellJson
 * (cells with ID, ClassName, Text, Row, Col, RowSpan, ColSpan, Style; a GroupDataCell also has
 * GroupFieldName and GroupType, a StatisticsDataCell has StatisticsField and StatisticsType such
 * as SUM or COUNT), CellStyle, TitleByXEndRow, TitleByYEndCol, HeadEndRow, RowNum, RowHeight,
 * ColNum and ColWidth. The group and statistics cells stand on one row, the data row: the report
 * repeats it once for each row of data and moves the cells below it down to follow.
 */
package reportengine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ReportEngine {

    private static final Map<Long, ReportEngine> ENGINES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private JSONObject design;
    private final List<JSONObject> groupCells = new ArrayList<>();
    private final List<JSONObject> statisticsCells = new ArrayList<>();
    private int dataRow;
    private final List<String> conditions = new ArrayList<>();
    private JSONArray dataRows;
    private final Map<String, Map<String, String>> names = new HashMap<>();

    public static long create() {
        long handle = NEXT_HANDLE.getAndIncrement();
        ENGINES.put(handle, new ReportEngine());
        return handle;
    }

    public static void destroy(long handle) {
        ENGINES.remove(handle);
    }

    private static ReportEngine engine(long handle) {
        ReportEngine engine = ENGINES.get(handle);
        if (engine == null) {
            throw new IllegalStateException("no report engine " + handle);
        }
        return engine;
    }

    /** Reads the design; false when it does not parse or has no data row. */
    public static boolean buildSQL(long handle, String json) {
        ReportEngine engine = engine(handle);
        engine.design = null;
        engine.groupCells.clear();
        engine.statisticsCells.clear();
        JSONObject design;
        try {
            design = JSON.parseObject(json);
        } catch (RuntimeException e) {
            return false;
        }
        if (design == null || design.getJSONArray("CellJson") == null) {
            return false;
        }
        for (Object item : design.getJSONArray("CellJson")) {
            JSONObject cell = (JSONObject) item;
            if ("GroupDataCell".equals(cell.getString("ClassName"))) {
                engine.groupCells.add(cell);
            } else if ("StatisticsDataCell".equals(cell.getString("ClassName"))) {
                engine.statisticsCells.add(cell);
            }
        }
        if (engine.groupCells.isEmpty()) {
            return false;
        }
        Comparator<JSONObject> byCol = Comparator.comparingInt(cell -> cell.getIntValue("Col"));
        engine.groupCells.sort(byCol);
        engine.statisticsCells.sort(byCol);
        engine.dataRow = engine.groupCells.get(0).getIntValue("Row");
        engine.design = design;
        return true;
    }

    public static void setStatisticsZQ(long handle, String filter) {
        setFilter(handle, filter);
    }

    /** A SQL condition ANDed into the WHERE of the generated SQL. */
    public static void setFilter(long handle, String filter) {
        if (filter != null && !filter.trim().isEmpty()) {
            engine(handle).conditions.add(filter);
        }
    }

    /** [[0,"SELECT groups, statistics FROM table [WHERE ...] GROUP BY groups ORDER BY groups"]], or "null". */
    public static String getSQL(long handle) {
        ReportEngine engine = engine(handle);
        if (engine.design == null) {
            return "null";
        }
        List<String> groups = new ArrayList<>();
        for (JSONObject cell : engine.groupCells) {
            groups.add(cell.getString("GroupFieldName"));
        }
        List<String> columns = new ArrayList<>(groups);
        for (JSONObject cell : engine.statisticsCells) {
            columns.add(cell.getString("StatisticsType").toUpperCase() + "(" + cell.getString("StatisticsField") + ")");
        }
        String sql = "SELECT " + String.join(", ", columns) + " FROM " + engine.design.getString("DataTableName")
                + (engine.conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", engine.conditions))
                + " GROUP BY " + String.join(", ", groups) + " ORDER BY " + String.join(", ", groups);
        JSONArray item = new JSONArray();
        item.add(0);
        item.add(sql);
        JSONArray result = new JSONArray();
        result.add(item);
        return result.toJSONString();
    }

    public static long getSQLSize(long handle) {
        return getSQL(handle).length();
    }

    /** The rows of the generated SQL: [{"Index":0,"ReportFromData":[[group values..., statistics...],...]}]. */
    public static boolean buidTree(long handle, String data) {
        ReportEngine engine = engine(handle);
        JSONArray parts = JSON.parseArray(data);
        for (Object part : parts) {
            JSONObject item = (JSONObject) part;
            if (item.getIntValue("Index") == 0) {
                engine.dataRows = item.getJSONArray("ReportFromData");
                return true;
            }
        }
        return false;
    }

    /** {"Translate":[[[cellId],[code,name],...],...],"Sort":[]}: the named cell shows names for codes. */
    public static void sortAndSranslateJson(long handle, String json) {
        ReportEngine engine = engine(handle);
        for (Object item : JSON.parseObject(json).getJSONArray("Translate")) {
            JSONArray translate = (JSONArray) item;
            Map<String, String> codeNames = new HashMap<>();
            for (int i = 1; i < translate.size(); i++) {
                codeNames.put(translate.getJSONArray(i).getString(0), translate.getJSONArray(i).getString(1));
            }
            engine.names.put(translate.getJSONArray(0).getString(0), codeNames);
        }
    }

    /** The laid-out grid: Data [[text,row,col,rowSpan,colSpan,style],...] in row then column order. */
    public static String getReportForm(long handle) {
        ReportEngine engine = engine(handle);
        if (engine.design == null) {
            return "null";
        }
        int repeat = engine.dataRows == null ? 1 : engine.dataRows.size();
        List<JSONArray> data = new ArrayList<>();
        for (Object item : engine.design.getJSONArray("CellJson")) {
            JSONObject cell = (JSONObject) item;
            int row = cell.getIntValue("Row");
            if (row < engine.dataRow || (row == engine.dataRow && engine.dataRows == null)) {
                data.add(entry(cell, cell.get("Text"), row));
            } else if (row > engine.dataRow) {
                data.add(entry(cell, cell.get("Text"), row + repeat - 1));
            } else {
                for (int r = 0; r < repeat; r++) {
                    data.add(entry(cell, engine.valueOf(cell, engine.dataRows.getJSONArray(r)), row + r));
                }
            }
        }
        data.sort(Comparator.<JSONArray>comparingInt(entry -> entry.getIntValue(1)).thenComparingInt(entry -> entry.getIntValue(2)));
        int lastRow = 0;
        int lastCol = 0;
        for (JSONArray entry : data) {
            lastRow = Math.max(lastRow, entry.getIntValue(1) + Math.max(entry.getIntValue(3), 1) - 1);
            lastCol = Math.max(lastCol, entry.getIntValue(2) + Math.max(entry.getIntValue(4), 1) - 1);
        }
        JSONObject form = new JSONObject();
        form.put("Data", data);
        form.put("RowAndColumn", new int[] {lastRow + 1, lastCol + 1});
        for (String key : new String[] {"CellStyle", "TitleByXEndRow", "TitleByYEndCol", "HeadEndRow", "RowNum",
                "RowHeight", "ColNum", "ColWidth"}) {
            form.put(key, engine.design.get(key));
        }
        return JSON.toJSONString(form, SerializerFeature.WriteMapNullValue);
    }

    public static long getReportFormSize(long handle) {
        return getReportForm(handle).length();
    }

    /** A data cell's value in one row: group values first in column order, then statistics. */
    private Object valueOf(JSONObject cell, JSONArray values) {
        int group = groupCells.indexOf(cell);
        if (group >= 0) {
            String code = values.getString(group);
            Map<String, String> codeNames = names.get(cell.getString("ID"));
            return codeNames != null && codeNames.containsKey(code) ? codeNames.get(code) : code;
        }
        int statistic = statisticsCells.indexOf(cell);
        return statistic >= 0 ? values.getString(groupCells.size() + statistic) : cell.get("Text");
    }

    private static JSONArray entry(JSONObject cell, Object text, int row) {
        JSONArray entry = new JSONArray();
        entry.add(text);
        entry.add(row);
        entry.add(cell.getIntValue("Col"));
        entry.add(cell.getIntValue("RowSpan"));
        entry.add(cell.getIntValue("ColSpan"));
        entry.add(cell.getIntValue("Style"));
        return entry;
    }
}
