/*
 * Reads a whole file as UTF-8 text; on an IOException it prints a message and the stack trace and
 * returns null instead of throwing.
 */
package com.dradavo.report.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadUtil {

    //读取文本文件(UTF-8)
    public static String read(String filePath) {
        try {
            return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("读文件出错");
            e.printStackTrace();
            return null;
        }
    }
}
