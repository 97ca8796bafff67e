/*
 * Fills one AppInfo from XML text as a SAX parser reports it. startElement records the element's
 * local name and clears the text buffer. characters appends to that buffer and copies the whole
 * buffered text into the field matching the current tag. endElement clears the tag, moves to the
 * next thumbnail slot after each map element, and takes the apk text. endDocument logs the fields
 * and records how many thumbnails were stored.
 */
package com.google.psoffers.appinfo;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import lombok.SneakyThrows;

public class AppInfoSaxHandler extends DefaultHandler {
	/**
	 * Target object; its fields are filled in place and it is never replaced.
	 */
	AppInfo appInfo;
	String currentTag;
	/**
	 * Text of the current element; parsers may split one text node over several characters()
	 * calls, so pieces are joined here until the next start tag clears it.
	 */
	StringBuffer textBuffer = new StringBuffer();

	/** 保存图片信息 **/
	int mapCount = 0;

	public AppInfoSaxHandler(AppInfo appInfo) {
		super();
		this.appInfo = appInfo;
	}

	@SneakyThrows
	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
		// The whole buffer is re-read on every call, so a field ends with the complete text even
		// when it arrives in pieces: "12" sent as "1" then "2" sets starNum to 1, then 12.
		String textStr = textBuffer.toString();
		if (currentTag.equals("name")) {
			appInfo.name = textStr;
		} else if (currentTag.equals("appid")) {
			appInfo.appId = textStr;
		} else if (currentTag.equals("size")) {
			appInfo.size = textStr;
		} else if (currentTag.equals("starnum")) {
			appInfo.starNum = Integer.parseInt(textStr);
		} else if (currentTag.equals("paytype")) {
			appInfo.payType = Integer.parseInt(textStr);
		} else if (currentTag.equals("downloads")) {
			appInfo.downloads = Integer.parseInt(textStr);
		} else if (currentTag.equals("recommend")) {
			appInfo.recommend = Integer.parseInt(textStr);
		} else if (currentTag.equals("tag")) {
			appInfo.tag = textStr;
		} else if (currentTag.equals("version")) {
			appInfo.version = textStr;
		} else if (currentTag.equals("data")) {
			appInfo.data = textStr;
		} else if (currentTag.equals("detail")) {
			appInfo.detail = textStr;
		} else if (currentTag.equals("pic")) {
			appInfo.pic = textStr;
		} else if (currentTag.equals("map") && mapCount < 6) {
			// The same slot is overwritten until the closing map tag advances mapCount, so split
			// text still lands in one entry.
			appInfo.thumbnails[mapCount] = textStr;
		}
	}

	@SneakyThrows
	@Override
	public void endDocument() {
		super.endDocument();

		Log.d("SAX", "name:" + appInfo.name);
		Log.d("SAX", "appid:" + appInfo.appId);
		Log.d("SAX", "size:" + appInfo.size);
		Log.d("SAX", "star:" + appInfo.starNum);
		Log.d("SAX", "paytype:" + appInfo.payType);
		Log.d("SAX", "downloads:" + appInfo.downloads);
		Log.d("SAX", "recommend:" + appInfo.recommend);
		Log.d("SAX", "version:" + appInfo.version);
		Log.d("SAX", "tag:" + appInfo.tag);
		Log.d("SAX", "detail:" + appInfo.detail);
		Log.d("SAX", "data:" + appInfo.data);
		Log.d("SAX", "pic:" + appInfo.pic);
		Log.d("SAX", "apk地址" + appInfo.apkUrl);

		for (int i = 0; i < mapCount; i++) {
			Log.d("SAX", "缩略图" + i + "  :" + appInfo.thumbnails[i]);
		}
		// Readers use this count to know how many leading entries of thumbnails hold values.
		appInfo.thumbnailCount = mapCount;
	}

	@SneakyThrows
	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		// Text after an element's end (indentation) belongs to no field.
		currentTag = "";
		// Only the six stored thumbnails are counted.
		if (localName.equals("map") && mapCount < 6) {
			mapCount++;
		} else if (localName.equals("apk")) {
			// The apk text is read here, at the end tag, because characters() has no branch for
			// it.
			appInfo.apkUrl = textBuffer.toString();
		}
	}

	@SneakyThrows
	@Override
	public void startDocument() {
		super.startDocument();
	}

	@SneakyThrows
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		currentTag = localName;
		textBuffer.delete(0, textBuffer.length());
	}
}
