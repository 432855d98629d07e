/*
 * Checks what TranslateDao.translate answers for the fixture design, depending on which
 * FS_DATA_TABLEMETADATA rows exist for the design's table name. The answer is JSON holding Sort
 * and Translate arrays.
 */
package com.dradavo.report.dao;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.dradavo.data.service.BaseService;
import com.dradavo.report.ReportFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class TranslateDaoTest {

    @Autowired
    private BaseService baseService;
    @Autowired
    private TranslateDao translateDao;

    @Test
    public void translatesTheGroupCellThatHasADictionary() throws Exception {
        ReportFixture.loadData(baseService);
        // The design's table name gets a REPORT. prefix, yet the test expects the dictionary
        // registered for TDLY_T to be found.
        String translate = translateDao.translate(ReportFixture.design().replace("\"TDLY_T\"", "\"REPORT.TDLY_T\""));
        // One group per translated cell: first the cell name c5, then each code paired with its
        // dictionary name.
        assertEquals("[[[\"c5\"],[\"4401\",\"广州市\"],[\"4402\",\"韶关市\"]]]",
                JSON.parseObject(translate).getJSONArray("Translate").toJSONString());
    }

    @Test
    public void noDictionaryRowsGiveNoTranslation() throws Exception {
        ReportFixture.loadData(baseService);
        String translate = translateDao.translate(ReportFixture.design().replace("\"TDLY_T\"", "\"TDLY_NONE\""));
        // A table with no registered dictionary gives empty Sort and Translate arrays.
        assertEquals("{\"Sort\":[],\"Translate\":[]}", translate);
        // registered, but the dictionary's where clause selects no code
        baseService.executeSql("T_XZQ", "DELETE FROM FS_DATA_TABLEMETADATA WHERE S_TABLEID = 'TDLY_W'");
        baseService.executeSql("T_XZQ", "INSERT INTO FS_DATA_TABLEMETADATA (S_TABLEID, S_FIELDNAME, S_CODETABLEPK, S_CODETABLEWHERE) "
                + "VALUES ('TDLY_W', 'XZQDM', 'T_XZQ', 'C_CODE = ''9999''')");
        translate = translateDao.translate(ReportFixture.design().replace("\"TDLY_T\"", "\"TDLY_W\""));
        assertEquals("{\"Sort\":[],\"Translate\":[]}", translate);
    }
}
