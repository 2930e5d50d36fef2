package com.melnovo.morning;

/**
 * 常量区，用于更改名称
 **/
public class AndroidAppConst {
    /**
     * APK文件名
     */
    public static String ApkName = "morning.apk";

    /**
     * 应用前缀
     */
    public static String AppPrefix = "morning__";

    /**
     * 产品id，大数据等使用,字符串格式
     */
    public static String ProductCode = "morning";
}
