/*
 * Loads config.properties from the classpath root once, when the class initializes, into one
 * shared Properties object that getValue reads. A missing file or a read error leaves keys unset,
 * so getValue then returns null.
 */
package com.dradavo.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统配置：读取classpath下的config.properties
 */
public class Config {

    private static final Properties properties = new Properties();

    static {
        try (InputStream in = Config.class.getResourceAsStream("/config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getValue(String key) {
        return properties.getProperty(key);
    }
}
