package com.dradavo.report.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SqlUtilTest {

    @Test
    public void columnsOfTheSqlShapesTheServicesBuild() {
        assertEquals(Arrays.asList("XZQDM", "DLBM", "SUM(MJ)"), SqlUtil.getSqlColumns(
                "SELECT XZQDM, DLBM, SUM(MJ) FROM TDLY WHERE  1=1 and XZQDM='4401' GROUP BY XZQDM, DLBM ORDER BY XZQDM, DLBM"));
        // commas inside brackets stay in their item, a FROM inside a name does not end the list
        assertEquals(Arrays.asList("NVL(FROMDM, '0')", "SUM( MJ )"),
                SqlUtil.getSqlColumns("select NVL(FROMDM, '0'), SUM( MJ )\nfrom T GROUP BY NVL(FROMDM, '0')"));
        assertEquals(Arrays.asList("*"), SqlUtil.getSqlColumns("SELECT * FROM FS_REPORT_ROW"));
    }
}
