/*
 * Checks two helpers. The first test writes a JSON string to a fixed file, reads it back unchanged
 * and then runs PageDao.main. The second builds in-memory streams and checks the zip bytes that
 * ZipFile.zipBytes produces for them.
 */
package com.dradavo.report.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dradavo.report.dao.PageDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class FileJobsTest {

    @Test
    public void pageDaoMainReadsAndParsesTheWrittenFile() {
        File file = new File("C:\\ReportForm.txt");
        try {
            WriteUtil.testWriteFile(file.getPath(), "{\"Data\":[[null,1,1,1,1,0]],\"名称\":\"统计\"}");
            assertEquals("{\"Data\":[[null,1,1,1,1,0]],\"名称\":\"统计\"}", ReadUtil.read(file.getPath()));
            PageDao.main(new String[0]);
        } finally {
            // Runs in finally so the file at the fixed path is removed even when an assertion or
            // PageDao.main throws.
            file.delete();
        }
    }

    @Test
    public void zipBytesZipsEachNamedStream() throws Exception {
        List list = new ArrayList();
        for (String name : new String[] {"一.xls", "二.xls"}) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(name.getBytes("UTF-8"));
            // Each list item is a map with "name" and "os" keys, and each stream holds its own
            // name's UTF-8 bytes, so swapped contents would fail.
            Map entry = new HashMap();
            entry.put("name", name);
            entry.put("os", os);
            list.add(entry);
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ZipFile.zipBytes(list).toByteArray()));
        for (String name : new String[] {"一.xls", "二.xls"}) {
            ZipEntry entry = zip.getNextEntry();
            // Entries come back in list order, each under the 统计报表/ folder.
            assertEquals("统计报表/" + name, entry.getName());
            assertArrayEquals(name.getBytes("UTF-8"), zip.readAllBytes());
        }
        // A null here proves no third entry was written.
        assertEquals(null, zip.getNextEntry());
    }
}
