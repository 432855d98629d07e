/*
 * Turns a stored report design into grid cell data and writes it to Excel sheets. reportPage loads
 * the design bytes by OBJECTID and has ReportForm derive one SQL statement per section. It splices
 * the caller's equality filters into each statement, runs it against the design's source table and
 * feeds the rows back to ReportForm as JSON. The resulting cells, spans, styles, row heights and
 * column widths come back in a map. getExcel renders that map into a new one-sheet workbook, and
 * getMoreExcel adds one sheet per map to a workbook the caller passes in.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * excel单/多表格Service
 */
@Service
public class ExcelService {
	private static final Logger logger = LoggerFactory.getLogger(ExcelService.class);

	/**
	 * Loads the design row and runs each section's rewritten SQL.
	 */
	@Resource(name = "baseService")
	public BaseService baseService;
	@Resource
	private PageDao pageDao;
	/**
	 * Supplies the translation JSON that is looked up from the decoded design text.
	 */
	@Resource
	private TranslateDao translateDao;

	/**
	 * reportid must parse as a long after trimming, or NumberFormatException is thrown. queryJson
	 * is a flat JSON object of column-to-value filters, strFilter is handed to ReportForm when
	 * non-null, and country fills the unit placeholder. Returns null when no design row matches.
	 */
	public Map reportPage(String reportid, String queryJson, String strFilter,String country ) throws ServiceException, UnsupportedEncodingException {
		ReportForm reportForm =  new ReportForm();
		QueryFilter qf = new QueryFilter();
		qf.setIsAddSecurityFilter(true);
		// The id goes through Long.parseLong before concatenation, so only a number reaches the
		// WHERE text; security filtering is requested from the query layer.
		qf.setWhereString("OBJECTID =" + Long.parseLong(reportid.trim()));
		List<RowBase> list = baseService.getEntityList("FS_REPORT_ROW", qf);
		if (list.size() > 0 && list != null) {
			// O_REPORT holds the design as raw bytes, decoded below with the configured charset.
			byte[] reportContent = (byte[]) list.get(0).getOriginalObjects().get("O_REPORT");
			String str = null;
			try {
				String code  = Config.getValue("report.code");
				// The charset falls back to utf-8 when report.code is unset. An unsupported
				// charset is printed and thrown on.
				code = StringUtils.isEmpty(code)?"utf-8":code;
				if (reportContent != null) {
					str = new String(reportContent,code);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			}
			//数据来源表名
			Object sourcetablename = list.get(0).getOriginalObjects().get("S_SOURCETABLENAME");
			Object reportName= list.get(0).getOriginalObjects().get("S_NAME");
			if(StringUtils.isEmpty(reportContent)){
				// A design that is empty per StringUtils aborts the call with a RuntimeException,
				// so BuildSQL below only ever sees content.
				throw new RuntimeException("\u62a5\u8868\u8bbe\u8ba1\u65b9\u6848\u4e3a\u7a7a\uff01");
			}
			if(StringUtils.isNotEmpty(reportContent)) {
				reportForm.BuildSQL(str);
			}
            /*1.查询数据，组装为某格式的json串
              2.写联合列报json
              3.写简单列表json
            */
			if(strFilter != null){
				reportForm.SetStatisticsZQ(strFilter);
			}
			//得到SQL字串
			String getSQL = reportForm.GetSQL();
			// GetSQL can return the literal text "null". It is swapped for "[]", so no section
			// runs and BuidTree still gets a valid empty array.
			if("null".equals(getSQL)){
				logger.info("\u8bbe\u8ba1\u65b9\u6848\u4f20\u5230\u5e95\u5c42C++\u63a5\u53e3\u540e\u6ca1\u6709\u5f97\u5230sql,\u8bf7\u68c0\u67e5\u8bbe\u8ba1\u65b9\u6848\u7684\u6b63\u786e\u6027(\u662f\u5426\u4e71\u7801)\u6216\u8005\u5e93\u6587\u4ef6\u7248\u672c\u3002");
				getSQL = "[]";
			}

			// Each element is a two-item array: the section index, then its SQL text.
			JSONArray jsonarray = JSONArray.parseArray(getSQL);
			// Starts with an always-true term so every filter can simply be appended with "and".
			String where=" 1=1 ";

			if(StringUtils.isNotEmpty(queryJson)){
				JSONObject reportJson = JSON.parseObject(queryJson);
				Iterator<String> iterator = reportJson.keySet().iterator();
				while (iterator.hasNext()){
					String key = iterator.next();
					String value = reportJson.getString(key);
					if(StringUtils.isNotEmpty(value)){
						// Keys are spliced into SQL as identifiers, so a key failing isColumnName
						// aborts the whole request; keys with empty values were already skipped
						// above.
						if(!isColumnName(key)){
							throw new IllegalArgumentException("queryJson: " + key);
						}
						//单引号转义后拼入条件
						where+="and " + key +"='" + value.replace("'", "''") + "'";
					}

				}
			}else{
				System.out.println("queryJson:\u4e3a\u7a7a");
			}
			String str1="";
			String str2="";
			//count 条sql语句SELECT列查询
			StringBuilder strArray = new StringBuilder("[");//strArray 类似 php 中的数组，存放串查询数据
			StringBuilder strObj=new StringBuilder();//存放 json 对象
			for (int i = 0; i < jsonarray.size(); i++) {
				strObj.append("{");
				strObj.append("\"Index\":");
				strObj.append(jsonarray.getJSONArray(i).getIntValue(0));
				strObj.append(",");
				strObj.append("\"ReportFromData\":");
				String stringsql = jsonarray.getJSONArray(i).getString(1);
				// str1 keeps everything through "FROM" plus the following character. Every
				// statement needs FROM and GROUP BY, or substring throws. Example with queryJson
				// {"C":"v"}: SELECT A,SUM(B) FROM T WHERE X=1 GROUP BY A becomes SELECT A,SUM(B)
				// FROM T WHERE ( X=1 ) AND 1=1 and C='v' GROUP BY A.
				str1 = stringsql.substring(0, stringsql.indexOf("FROM")+5);
				//如果是否含有WHERE
				if(stringsql.indexOf("WHERE")>-1){
					// Inside statements with a WHERE, every "<> ''" test is rewritten as IS NOT
					// NULL before the split.
					stringsql = stringsql.replaceAll("<> ''","IS NOT NULL");
					//第一部分
					// The design's own condition is bracketed, so an OR in it stays inside.
					str2 = stringsql.substring(stringsql.indexOf("FROM") + 5,stringsql.indexOf("WHERE") + 5)+" ("+stringsql.substring(stringsql.indexOf("WHERE") + 5,stringsql.indexOf("GROUP BY"))+") AND"+where+" "+stringsql.substring(stringsql.indexOf("GROUP BY"));
				}else{
					// Without a WHERE, the filter gets its own: FROM T GROUP BY A becomes FROM T
					// WHERE  1=1 and C='v' GROUP BY A.
					str2 = stringsql.substring(stringsql.indexOf("FROM") + 5,stringsql.indexOf("GROUP BY"))+" WHERE "+where+" "+stringsql.substring(stringsql.indexOf("GROUP BY"));
				}
				stringsql = str1 + str2;
				//得到sql语句对象里边的列
				List  columns= SqlUtil.getSqlColumns(stringsql);
				GlobalParameter[] globalParameter = new GlobalParameter[columns.size()];
				// One GlobalParameter per column, carrying the column text and the type STRING.
				for (int m = 0;m<columns.size();m++){ globalParameter[m] = new GlobalParameter(null,null,columns.get(m).toString(),"STRING"); }
				// Runs against the table named in S_SOURCETABLENAME of the design row.
				List<RowBase> datalist = baseService.getDataTableSql(sourcetablename.toString(), stringsql, globalParameter);
				//如果 datalist 有数据
				if (datalist.size() > 0) {
					StringBuilder strA = new StringBuilder("[");
					StringBuilder strB=new StringBuilder();

					for (RowBase rowBase : datalist) {
						strB.append("[");
						//取出数据并放入数组strB
						HashMap originalObjects = rowBase.getOriginalObjects();
						for (int k = 0; k < columns.size(); k++) {
							String temp_key = (String) columns.get(k);
							// Result keys are looked up with all whitespace stripped from the
							// column text, e.g. "SUM( B )" becomes "SUM(B)".
							String key = temp_key.replaceAll("\\s*", "");
							// Every value except the last is written as a JSON string, so the last
							// column must be numeric for the row to stay valid JSON. Example:
							// ["A","B",12]. A missing key appends null, quoted or bare.
							if (k < columns.size() - 1) {
								strB.append(JSON.toJSONString(String.valueOf(originalObjects.get(key))));
								strB.append(",");
							} else {
								strB.append(originalObjects.get(key));
							}
						}
						strB.append("]");
						strB.append(",");
					}
					strA.append(strB);
					// datalist is non-empty here, so the last character is the comma written after
					// the final row.
					strA.deleteCharAt(strA.length()-1);
					strA.append("]");
					strObj.append(strA);
					strObj.append("}");
					strObj.append(",");
				} else {
					// A section with no rows still gets an entry, e.g.
					// {"Index":2,"ReportFromData":[]}.
					StringBuilder strc = new StringBuilder("[");
					strc.append("]");
					strObj.append(strc);
					strObj.append("}");
					strObj.append(",");
				}

			}
			strArray.append(strObj);
			// Drops the comma after the last section object, if there is one.
			if (strObj.length() > 0) {
				strArray.deleteCharAt(strArray.length()-1);
			}
			strArray.append("]");
			//根据 str 设计方案设计的报表，拿到数据之后JSON序列化所得字符串
			if(StringUtils.isNotEmpty(strArray.toString())){
			    // The string has the form [{"Index":1,"ReportFromData":[["A",12]]}], one object
			    // per section in GetSQL order.
			    reportForm.BuidTree(strArray.toString());
			}
			//只有报表设计好了以后，才需要SortAndSranslateJson,
			if(StringUtils.isNotEmpty(reportContent)) {
				// Translation is fetched by the decoded design text and applied only when
				// non-empty.
				String translate = translateDao.translate(str);
				if(StringUtils.isNotEmpty(translate)){
				    reportForm.SortAndSranslateJson(translate);
				}
			}
			// The layout JSON is read before dispose is called on the form.
			String getReportForm = reportForm.GetReportForm();
			System.out.println("==================================");
			reportForm.dispose();
			JSONObject jsonObject = JSONObject.parseObject(getReportForm);
			Map reportMap =new HashMap();
			// Each Data entry describes one cell as [text,row,column,rowSpan,colSpan,styleIndex],
			// the layout getExcel reads.
			JSONArray datas = jsonObject.getJSONArray("Data");
			// By default the time cell is third from the end and the unit cell second from the
			// end. When the third-from-last cell's text equals the unit placeholder, both move
			// back by one. With 10 cells: time 7 and unit 8, or time 6 and unit 7. Fewer than 3
			// cells throws IndexOutOfBoundsException.
			int kk=2;
			JSONArray tjTime1 = (JSONArray) datas.get(datas.size() - 3);
			JSONArray tjTime = (JSONArray) datas.get(datas.size() - 3);
			String time = (String) tjTime.get(0);

			if("[\u7edf\u8ba1\u5355\u4f4d]".equals(time)){
				kk=3;
				tjTime1 = (JSONArray) datas.get(datas.size() - kk-1);
				tjTime = (JSONArray) datas.get(datas.size() - kk-1);
				time = (String) tjTime.get(0);
			}
			Calendar cal = Calendar.getInstance();
			String year = cal.get(Calendar.YEAR)+"";

			// The time placeholder inside the cell text is replaced by the current four-digit year
			// from the server's default calendar.
			String newStr = time.replace("[\u65f6\u95f4]", year);
			// replaceAll swaps the text by equality inside the cell array. tjTime1 and tjTime are
			// the same array, so datas already holds the edit.
			Collections.replaceAll(tjTime, time, newStr);
			Collections.replaceAll(datas, tjTime1, tjTime);

			 // Reads the third-from-last cell whatever kk is, and is only printed.
			 JSONArray tjTime2 = (JSONArray) datas.get(datas.size() - 3);
			 System.out.println(tjTime2);
			 JSONArray tongji1 = (JSONArray) datas.get(datas.size() - kk);
			JSONArray tongji = (JSONArray) datas.get(datas.size() - kk);

			 // A non-empty country replaces the unit placeholder in the unit cell; otherwise a
			 // fixed default literal is written in its place.
			 if(StringUtils.isNotEmpty(country)){
				 Collections.replaceAll(tongji, "[\u7edf\u8ba1\u5355\u4f4d]", country);
				 Collections.replaceAll(datas, tongji1, tongji);
			 }else{
				 Collections.replaceAll(tongji, "[\u7edf\u8ba1\u5355\u4f4d]", "\u5e7f\u4e1c\u7701");
				 Collections.replaceAll(datas, tongji1, tongji);
			 }
			System.out.println(tongji);
			// RowAndColumn holds the row count and then the column count plus one, as the export
			// loops read them.
			JSONArray rowAndCols=jsonObject.getJSONArray("RowAndColumn");
			JSONArray cellStyle=jsonObject.getJSONArray("CellStyle");
			Object headEndRow=jsonObject.get("HeadEndRow");
			JSONArray rowHeight=jsonObject.getJSONArray("RowHeight");
			// RowNum/RowHeight and ColNum/ColWidth are parallel lists: the height or width at
			// index n belongs to the row or column number at index n.
			List rowNum = (List)jsonObject.get("RowNum");
			List colNum=(List)jsonObject.get("ColNum");
			List colWidth=(List)jsonObject.get("ColWidth");
			reportMap.put("datas", datas);
			reportMap.put("rowAndCols",rowAndCols);
			reportMap.put("reportName",reportName);
			reportMap.put("cellStyle",cellStyle);
			reportMap.put("headEndRow",headEndRow);
			reportMap.put("rowHeight",rowHeight);
			reportMap.put("rowNum",rowNum);
			reportMap.put("colNum",colNum);
			reportMap.put("colWidth",colWidth);
			return reportMap;
		}
		// No design row matched: the form is still disposed, and callers get null instead of a
		// map.
		reportForm.dispose();
		System.out.println("\u6ca1\u6709\u4ece FS_REPORT_ROW \u8868\u4e2d\u67e5\u8be2\u5230\u6570\u636e");
		return null;

	}

	/**
	 * Accepts only non-empty names made of letters, digits, '_' and '.'. Character.isLetterOrDigit
	 * also admits non-ASCII letters. Examples: "t.NAME" passes, while "a b" and "x'--" fail.
	 */
	static boolean isColumnName(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 导出单表
	 */
	public XSSFWorkbook getExcel(Map reportMap) {
		//工作簿
		XSSFWorkbook wb = new XSSFWorkbook();
		//表
		XSSFSheet sheet = wb.createSheet(reportMap.get("reportName").toString());
		//JSON的数据层
		JSONArray data = (JSONArray) reportMap.get("datas");
		//JSON的行/列
		JSONArray rowandcol = (JSONArray) reportMap.get("rowAndCols");
		//JSON的单元格样式 json
		JSONArray cellStyle = (JSONArray) reportMap.get("cellStyle");
		// Read from the map but not used in the export below.
		Integer headEndRow = (Integer) reportMap.get("headEndRow");
		//行序号
		List rowNum = (List) reportMap.get("rowNum");
		//行高
		List rowHeight = (List) reportMap.get("rowHeight");
		//列序号
		List colNumList = (List) reportMap.get("colNum");
		//列宽
		List colWidthList = (List) reportMap.get("colWidth");
		//循环行
		for (int i = 1; i <= rowandcol.getIntValue(0); i++) {
			// Report rows are numbered from 1; sheet rows from 0.
			XSSFRow row = sheet.createRow(i-1);
			//创建行高
			for (int rowNumIdx = 0; rowNumIdx < rowNum.size(); rowNumIdx++) {
				// Row i takes the height at the same index as its entry in rowNum; rows without an
				// entry keep the default height.
				if ((Integer) rowNum.get(rowNumIdx) == i) {
					for (int rowHeightIdx = 0; rowHeightIdx < rowHeight.size(); rowHeightIdx++) {
						if (rowNumIdx == rowHeightIdx) {
							row.setHeightInPoints(Float.valueOf(rowHeight.get(rowHeightIdx).toString()));
						}
					}
				}
			}
			//创建一个空集合，报表数据
			List<JSONArray> list = new ArrayList<>();
			// Collects the cells whose start row is i, so the column loop only scans this row's
			// entries.
			for (int dataIdx = 0; dataIdx < data.size(); dataIdx++) {
				if ((Integer) data.getJSONArray(dataIdx).get(1) == i) {
					list.add(data.getJSONArray(dataIdx));
				}
			}
			//循环列
			for (int colIdx = 1; colIdx <= (Integer) rowandcol.get(1) - 1; colIdx++) {
				//创建单元格样式，每个单元格一个
				XSSFCellStyle ccellStyle = wb.createCellStyle();
				//创建字体样式
				XSSFFont cellFont = wb.createFont();
				//创建单元格
				XSSFCell cell = row.createCell(colIdx-1);
				// Every created cell gets thin borders, even with no data. Cells in rows without
				// entries are never given this style, because setCellStyle is only called inside
				// the entry loop.
				ccellStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
				/*设置列宽*/
				for (int colNumIdx = 0; colNumIdx < colNumList.size(); colNumIdx++) {
					if ((Integer) colNumList.get(colNumIdx) == colIdx) {
						for (int colWidthIdx = 0; colWidthIdx < colWidthList.size(); colWidthIdx++) {
							if (colNumIdx == colWidthIdx) {
								double dvalue = Double.parseDouble(colWidthList.get(colWidthIdx).toString());
								// The cast binds to dvalue before the multiply, so fractions drop
								// first: width 20.7 gives 20*35 = 700, in POI's 1/256-character
								// units. The width is reset on every row, with the same value.
								sheet.setColumnWidth((int) colNumList.get(colNumIdx) - 1, (int) dvalue * 35);
							}
						}
					}
				}
				//合并单元格
				for (int listIdx = 0; listIdx < list.size(); listIdx++) {
					JSONArray arr = list.get(listIdx);
					// Entries with a zero row or column span are skipped entirely and get no text
					// or style.
					if ((Integer) arr.get(3) == 0 || (Integer) arr.get(4) == 0) {
						continue;
					}
					if ((i == (Integer) arr.get(1)) && (colIdx == (Integer) arr.get(2))) {
						// Merges only from the start cell. Example: row 2, column 3, rowSpan 2,
						// colSpan 3 gives zero-based rows 1 to 2 and columns 2 to 4. A 1x1 span is
						// written without a merge.
						if ((Integer) arr.get(3) > 1 || (Integer) arr.get(4) > 1) {
								sheet.addMergedRegion(new CellRangeAddress((Integer) arr.get(1)-1,
										((Integer) arr.get(1) + (Integer) arr.get(3) - 2),
										(Integer) arr.get(2) - 1, ((Integer) arr.get(2) + (Integer) arr.get(4) - 2)));
							}
							cell.setCellValue(list.get(listIdx).get(0).toString());

							// Element 5 indexes into the CellStyle array, whose entries are JSON
							// objects parsed here.
							Object style = cellStyle.get((Integer) list.get(listIdx).get(5));
							JSONObject jsonStyle = JSON.parseObject(style.toString());
							//遍历样式数据
							Object alignmentType = jsonStyle.get("AlignmentType");
							Object beBold = jsonStyle.get("BeBold");
							Object beItalic = jsonStyle.get("BeItalic");
							Object beStrikeout = jsonStyle.get("BeStrikeout");
							Object beUnderline = jsonStyle.get("BeUnderline");
							Object cellColor = jsonStyle.get("CellColor");
							Integer.toHexString((Integer) cellColor);
							Object fontColor = jsonStyle.get("FontColor");
							Object fontSize = jsonStyle.get("FontSize");
							Object fontName = jsonStyle.get("FontName");
							int alignment = Integer.parseInt(String.valueOf(alignmentType));
							boolean boolean_beStrikeout = Boolean.parseBoolean(beStrikeout.toString());
							boolean boolean_beItalic = Boolean.parseBoolean(beItalic.toString());
							int fcolor = Integer.parseInt(String.valueOf(fontColor));
							// FontColor is passed straight to POI as a short colour index.
							short short_fontColor = (short) fcolor;
							double dou_fontSize = Double.parseDouble(fontSize.toString());
							// Font size is truncated to whole points, so 10.5 becomes 10.
							int i_fontSize = (int) dou_fontSize;
							short short_fontSize = (short) i_fontSize;
							int cColor=Integer.parseInt(String.valueOf(cellColor));
							cellFont.setFontName(fontName.toString());//设置字体
							cellFont.setStrikeout(boolean_beStrikeout);//设置Strikeout
							cellFont.setItalic(boolean_beItalic);//设置斜体
							cellFont.setColor(short_fontColor);//设置字体颜色
							boolean boolean_beBold = Boolean.parseBoolean(beBold.toString());
							if (boolean_beBold) {
								cellFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);//粗体显示
							} else {
								cellFont.setBoldweight(XSSFFont.BOLDWEIGHT_NORMAL);//正常显示
							}
							cellFont.setFontHeightInPoints(short_fontSize);//设置字体大小
							if (Boolean.parseBoolean(beUnderline.toString())) {
								cellFont.setUnderline(XSSFFont.U_SINGLE);//设置是否需要下划线
							} else {
								cellFont.setUnderline(XSSFFont.U_NONE);
							}
							//设置居中样式
							if (alignment == 4 | alignment == 5 | alignment == 6) {
								// Alignment codes 1-3 align left, 4-6 centre and 7-9 right, each
								// vertically centred. Any other code keeps POI's default
								// alignment.
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
							}
							//设置居左样式
							if (alignment == 1 | alignment == 2 | alignment == 3) {
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
							}
							//设置居右样式
							if (alignment == 7 | alignment == 8 | alignment==9) {
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
							}
							// Any CellColor other than -1 gives the same 25% grey solid fill. The colour
							// value itself is not applied.
							if (cColor != -1) {
								ccellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
								ccellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
							}
							ccellStyle.setFont(cellFont);
							cell.setCellStyle(ccellStyle);

						} else {
							// Both branches set the same style object, so a later non-matching
							// entry does not undo the font and fill given to a matched cell.
							cell.setCellStyle(ccellStyle);
						}
					}
				}
			}
		// The workbook is returned unwritten; the caller serialises it.
		return wb;
		}

	/**
	 * 导出多表
	 */
	public void getMoreExcel(Map reportMap,XSSFWorkbook wb) {
		//表
		XSSFSheet sheet = wb.createSheet(reportMap.get("reportName").toString());

		//JSON的数据层
		JSONArray data = (JSONArray) reportMap.get("datas");
		//JSON的行/列
		JSONArray rowandcol = (JSONArray) reportMap.get("rowAndCols");
		//JSON的单元格样式 json
		JSONArray cellStyle = (JSONArray) reportMap.get("cellStyle");
		// Read from the map but not used in the export below.
		Integer headEndRow = (Integer) reportMap.get("headEndRow");
		//行序号
		List rowNum = (List) reportMap.get("rowNum");
		//行高
		List rowHeight = (List) reportMap.get("rowHeight");
		//列序号
		List colNumList = (List) reportMap.get("colNum");
		//列宽
		List colWidthList = (List) reportMap.get("colWidth");
		//循环行
		for (int i = 1; i <= rowandcol.getIntValue(0); i++) {
			// Same layout as getExcel, on a new sheet of the caller's workbook per call. POI
			// rejects a repeated sheet name, so each reportName must differ within one workbook.
			XSSFRow row = sheet.createRow(i - 1);
			//创建行高
			for (int rowNumIdx = 0; rowNumIdx < rowNum.size(); rowNumIdx++) {
				// Row i takes the height at the same index as its entry in rowNum.
				if ((Integer) rowNum.get(rowNumIdx) == i) {
					for (int rowHeightIdx = 0; rowHeightIdx < rowHeight.size(); rowHeightIdx++) {
						if (rowNumIdx == rowHeightIdx) {
							row.setHeightInPoints(Float.valueOf(rowHeight.get(rowHeightIdx).toString()));
						}
					}
				}
			}
			//创建一个空集合，报表数据
			List<JSONArray> list = new ArrayList<>();
			// Collects this row's cells by their start-row element.
			for (int dataIdx = 0; dataIdx < data.size(); dataIdx++) {

				if ((Integer) data.getJSONArray(dataIdx).get(1) == i) {
					list.add(data.getJSONArray(dataIdx));
				}
			}
			//循环列
			for (int colIdx = 1; colIdx <= (Integer) rowandcol.get(1) - 1; colIdx++) {
				//创建单元格样式，每个单元格一个
				XSSFCellStyle ccellStyle = wb.createCellStyle();
				//创建字体样式
				XSSFFont cellFont = wb.createFont();
				XSSFCell cell = row.createCell(colIdx - 1);
				ccellStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
				ccellStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
				/*设置列宽*/
				for (int colNumIdx = 0; colNumIdx < colNumList.size(); colNumIdx++) {
					if ((Integer) colNumList.get(colNumIdx) == colIdx) {
						for (int colWidthIdx = 0; colWidthIdx < colWidthList.size(); colWidthIdx++) {
							if (colNumIdx == colWidthIdx) {
								double dvalue = Double.parseDouble(colWidthList.get(colWidthIdx).toString());
								// As in getExcel, the width is truncated before the multiply: 20.7
								// gives 700 units.
								sheet.setColumnWidth((int) colNumList.get(colNumIdx) - 1, (int) dvalue * 35);

							}
						}
					}
				}
				//合并单元格
				for (int listIdx = 0; listIdx < list.size(); listIdx++) {

					// Zero-span entries are skipped, and cells of such entries get no text or
					// style.
					if ((Integer) list.get(listIdx).get(3) != 0 && (Integer) list.get(listIdx).get(4) != 0) {
						if ((i == (Integer) list.get(listIdx).get(1)) && (colIdx == (Integer) list.get(listIdx).get(2))) {
							//只在单元格起始位置合并一次
							if ((Integer) list.get(listIdx).get(3) > 1 || (Integer) list.get(listIdx).get(4) > 1) {
								// Merge bounds convert the 1-based start and spans to inclusive
								// zero-based ends: start row r with span s ends at r+s-2.
								sheet.addMergedRegion(new CellRangeAddress((Integer) list.get(listIdx).get(1) - 1,
										((Integer) list.get(listIdx).get(1) + (Integer) list.get(listIdx).get(3) - 2),
										(Integer) list.get(listIdx).get(2) - 1, ((Integer) list.get(listIdx).get(2) + (Integer) list.get(listIdx).get(4) - 2)));
							}
							cell.setCellValue(list.get(listIdx).get(0).toString());

							// The cell's style index selects a JSON object in the CellStyle array.
							Object style = cellStyle.get((Integer) list.get(listIdx).get(5));
							JSONObject jsonStyle = JSONObject.parseObject(style.toString());
							//遍历样式数据
							Object alignmentType = jsonStyle.get("AlignmentType");
							Object beBold = jsonStyle.get("BeBold");
							Object beItalic = jsonStyle.get("BeItalic");
							Object beStrikeout = jsonStyle.get("BeStrikeout");
							Object beUnderline = jsonStyle.get("BeUnderline");
							Object cellColor = jsonStyle.get("CellColor");
							Integer.toHexString((Integer) cellColor);
							Object fontColor = jsonStyle.get("FontColor");
							Object fontSize = jsonStyle.get("FontSize");
							Object fontName = jsonStyle.get("FontName");
							int alignment = Integer.parseInt(String.valueOf(alignmentType));
							boolean boolean_beStrikeout = Boolean.parseBoolean(beStrikeout.toString());
							boolean boolean_beItalic = Boolean.parseBoolean(beItalic.toString());
							int fcolor = Integer.parseInt(String.valueOf(fontColor));
							short short_fontColor = (short) fcolor;
							double dou_fontSize = Double.parseDouble(fontSize.toString());
							// Font size is truncated to whole points before the short cast.
							int i_fontSize = (int) dou_fontSize;
							short short_fontSize = (short) i_fontSize;
							int cColor = Integer.parseInt(String.valueOf(cellColor));
							cellFont.setFontName(fontName.toString());//设置字体
							cellFont.setStrikeout(boolean_beStrikeout);//设置Strikeout
							cellFont.setItalic(boolean_beItalic);//设置斜体
							cellFont.setColor(short_fontColor);//设置字体颜色
							boolean boolean_beBold = Boolean.parseBoolean(beBold.toString());
							if (boolean_beBold) {
								cellFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);//粗体显示
							} else {
								cellFont.setBoldweight(XSSFFont.BOLDWEIGHT_NORMAL);//正常显示
							}
							cellFont.setFontHeightInPoints(short_fontSize);//设置字体大小
							if (Boolean.parseBoolean(beUnderline.toString())) {
								cellFont.setUnderline(XSSFFont.U_SINGLE);//设置是否需要下划线
							} else {
								cellFont.setUnderline(XSSFFont.U_NONE);
							}
							//设置居中样式
							if (alignment == 4 | alignment == 5 | alignment == 6) {
								// Codes 1-3 align left, 4-6 centre and 7-9 right, all vertically
								// centred.
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
							}
							//设置居左样式
							if (alignment == 1 | alignment == 2 | alignment == 3) {
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
							}
							//设置居右样式
							if (alignment == 7 | alignment == 8 | alignment == 9) {
								ccellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
								ccellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

							}
							// Any CellColor other than -1 gets the same 25% grey solid fill; the
							// colour value itself is not applied.
							if (cColor != -1) {
								ccellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
								ccellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
							}
							ccellStyle.setFont(cellFont);
							cell.setCellStyle(ccellStyle);

						} else {
							// Uses the same style object as the matched branch, so a styled cell
							// keeps its font and fill.
							cell.setCellStyle(ccellStyle);
						}
					}
				}
			}
		}
	}

}
