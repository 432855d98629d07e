package com.dradavo.report.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WriteUtil {

	//测试写文件
	public static void testWriteFile( String strFilePath, String strData ) {
		
	      // Errors are printed and thrown on, so the caller knows the write failed.
	      try {
	            /* 写入文件 */
	             File writename = new File(strFilePath); // 文件不存在则新建
	             if (!writename.exists())
	           	 writename.createNewFile(); // 创建新文件
	             
	             // FileWriter replaces any existing content and uses the platform default charset.
	             try (BufferedWriter out = new BufferedWriter(new FileWriter(writename))) {
	                 out.write(strData);
	             } // 关闭时把缓存区内容压入文件，出错时也关闭
	             
	        } catch (Exception e) {
	                System.out.println("写文件出错");
	                e.printStackTrace();
	                throw new IllegalStateException("写文件出错：" + strFilePath, e);
	        }		
	}
}
