/*
 * Opens a file path as a character Reader decoded as UTF-8; the caller owns the Reader, and
 * closing it also closes the underlying file stream.
 */
package com.bokecc.sdk.mobile.live.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * 读取本地json文件
 */
public class JsonStream {

    /**
     * 以UTF-8打开文件
     */
    public static Reader getFileReader(String path) throws FileNotFoundException {
        return new InputStreamReader(new FileInputStream(path), Charset.forName("UTF-8"));
    }
}
