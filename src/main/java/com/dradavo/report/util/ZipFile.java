/*
 * Packs in-memory documents into one zip archive held in memory. Each list element is a Map whose
 * "os" is a ByteArrayOutputStream with the content and whose "name" gives the entry name. The
 * streams nest as zip, then buffer, then byte array, and closing the zip stream writes the central
 * directory, so the bytes are complete only after that close.
 */
package com.dradavo.report.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFile {

	public static ByteArrayOutputStream zipBytes(List lists)throws IOException{
		
		ByteArrayOutputStream tempOStream=new ByteArrayOutputStream();
		BufferedOutputStream tempBOStream=new BufferedOutputStream(tempOStream);
		ZipOutputStream tempZStream=new ZipOutputStream(tempBOStream);
		ZipEntry tempEntry=null;
		InputStream input=null;
		int temp=0;
		for(int i=0;i<lists.size();i++){
			Map map=(Map)lists.get(i);
			ByteArrayOutputStream bos=(ByteArrayOutputStream)map.get("os");
			// Every entry goes under the 统计报表 folder. Zip entry names always use '/'.
			tempEntry=new ZipEntry("统计报表/"+map.get("name"));
			// A second map with the same name makes putNextEntry throw ZipException.
			tempZStream.putNextEntry(tempEntry);
			input=new ByteArrayInputStream(bos.toByteArray());
			while((temp=input.read())!=-1){
				tempZStream.write(temp);
			}
			input.close();
		}
		/**
		 * 这里要flush或close，即在最后面加上tempZStream.flush();
		 * 否则回导致压缩包不完整
		 */
		tempZStream.flush();
		tempZStream.close();
		tempBOStream.flush();
		tempBOStream.close();
		tempOStream.flush();
		tempOStream.close();
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still works on the
		// returned stream.
		return tempOStream;
	}
	
}
