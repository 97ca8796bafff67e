/*
 * Checks that AppInfoSaxHandler fills an AppInfo from an app-info document. Parsing uses a
 * namespace-aware SAX parser over a string. One test covers every field of an indented document,
 * the other the six-slot limit on map thumbnails.
 */
package com.google.psoffers.appinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class AppInfoSaxHandlerTest {
    private static AppInfo parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        AppInfo appInfo = new AppInfo();
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new AppInfoSaxHandler(appInfo));
        return appInfo;
    }

    /**
     * Builds count map elements numbered from 1, so maps(2) gives 1.jpg and 2.jpg.
     */
    private static String maps(int count) {
        StringBuilder maps = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            maps.append("    <map>http://img.example.com/").append(i).append(".jpg</map>\n");
        }
        return maps.toString();
    }

    @Test
    public void indentedDocumentFillsEveryField() throws Exception {
        // The indentation puts whitespace text between elements, and SAX may report the text
        // around &amp; in separate characters calls. The field checks show that stray whitespace
        // stays out and that the detail pieces are joined into one string.
        AppInfo appInfo = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<app>\n"
                + "    <name>Tower Rush</name>\n"
                + "    <appid>10086</appid>\n"
                + "    <size>23.5M</size>\n"
                + "    <starnum>4</starnum>\n"
                + "    <paytype>1</paytype>\n"
                + "    <downloads>120000</downloads>\n"
                + "    <recommend>2</recommend>\n"
                + "    <tag>strategy</tag>\n"
                + "    <version>1.2.3</version>\n"
                + "    <data>2026-11-30</data>\n"
                + "    <detail>Build towers &amp; hold the line.</detail>\n"
                + "    <pic>http://img.example.com/icon.png</pic>\n"
                + "    <apk>http://dl.example.com/tower.apk</apk>\n"
                + maps(2)
                + "</app>\n");

        assertEquals("Tower Rush", appInfo.name);
        assertEquals("10086", appInfo.appId);
        assertEquals("23.5M", appInfo.size);
        // starnum, paytype, downloads and recommend end up as ints; the other fields stay strings.
        assertEquals(4, appInfo.starNum);
        assertEquals(1, appInfo.payType);
        assertEquals(120000, appInfo.downloads);
        assertEquals(2, appInfo.recommend);
        assertEquals("strategy", appInfo.tag);
        assertEquals("1.2.3", appInfo.version);
        assertEquals("2026-11-30", appInfo.data);
        assertEquals("Build towers & hold the line.", appInfo.detail);
        assertEquals("http://img.example.com/icon.png", appInfo.pic);
        assertEquals("http://dl.example.com/tower.apk", appInfo.apkUrl);
        // With maps(2) the count is 2 and the second slot holds 2.jpg.
        assertEquals(2, appInfo.thumbnailCount);
        assertEquals("http://img.example.com/2.jpg", appInfo.thumbnails[1]);
    }

    @Test
    public void onlyTheFirstSixMapsAreKept() throws Exception {
        // Eight maps go in, but the count stops at 6 and the whole array equals the first six. So
        // maps 7 and 8 are dropped and nothing is shifted.
        AppInfo appInfo = parse("<app>\n" + maps(8) + "</app>");

        assertEquals(6, appInfo.thumbnailCount);
        assertArrayEquals(new String[] {"http://img.example.com/1.jpg", "http://img.example.com/2.jpg",
                "http://img.example.com/3.jpg", "http://img.example.com/4.jpg",
                "http://img.example.com/5.jpg", "http://img.example.com/6.jpg"}, appInfo.thumbnails);
    }
}
