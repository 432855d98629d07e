package com.dradavo.report.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WriteUtil {

	//测试写文件
	public static void testWriteFile( String strFilePath, String strData ) {
		
	      // Errors are only printed, so the caller is not told whether the write happened.
	      try {
	            /* 写入文件 */
	             File writename = new File(strFilePath); // 文件不存在则新建
	             if (!writename.exists())
	           	 writename.createNewFile(); // 创建新文件
	             
	             // FileWriter replaces any existing content and uses the platform default charset.
	             BufferedWriter out = new BufferedWriter(new FileWriter(writename));
	             out.write(strData);
	             out.close(); // 把缓存区内容压入文件
	             
	        } catch (Exception e) {
	                System.out.println("写文件出错");
	                e.printStackTrace();
	        }		
	}
}
