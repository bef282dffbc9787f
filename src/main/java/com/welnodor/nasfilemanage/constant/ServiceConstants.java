/*
 * Named constants for the numbers 0 to 10 in long, int and String form, the BigDecimal 100, common
 * punctuation marks and pieces of URLs.
 */
package com.welnodor.nasfilemanage.constant;

import java.math.BigDecimal;

/**
 * 业务常量
 *
 */
public class ServiceConstants {
    /**
     * The lowercase l suffix makes each of these literals a long.
     */
    public static final long zeroL = 0l;
    public static final long oneL = 1l;
    public static final long twoL = 2l;
    public static final long threeL = 3l;
    public static final long fourL = 4l;
    public static final long fiveL = 5l;
    public static final long sixL = 6l;
    public static final long sevenL = 7l;
    public static final long eightL = 8l;
    public static final long nineL = 9l;
    public static final long tenL = 10l;

    public static final int zeroInt = 0;
    public static final int oneInt = 1;
    public static final int twoInt = 2;
    public static final int threeInt = 3;
    public static final int fourInt = 4;
    public static final int fiveInt = 5;
    public static final int sixInt = 6;
    public static final int sevenInt = 7;
    public static final int eightInt = 8;
    public static final int nineInt = 9;
    public static final int tenInt = 10;

    /**
     * The String forms hold decimal digits, so tenString is the two-character text 10.
     */
    public static final String zeroString = "0";
    public static final String oneString = "1";
    public static final String twoString = "2";
    public static final String threeString = "3";
    public static final String fourString = "4";
    public static final String fiveString = "5";
    public static final String sixString = "6";
    public static final String sevenString = "7";
    public static final String eightString = "8";
    public static final String nineString = "9";
    public static final String tenString = "10";

    /**
     * Built from the string 100, so its scale is 0, and equals treats it as equal only to other
     * scale-0 hundreds.
     */
    public static final BigDecimal hundred = new BigDecimal("100");

    //常用符号
    public static final String semicolonFenHao = ";";
    /**
     * Single-character strings; joining a, equalDengHao, 1, andHeBingQie, b, equalDengHao and 2
     * gives a=1&b=2.
     */
    public static final String commaDouHao = ",";
    public static final String colonMaoHao = ":";
    public static final String equalDengHao = "=";
    public static final String andHeBingQie = "&";
    public static final String questionWenHao = "?";
    public static final String slashXieGang = "/";
    public static final String fullStopDian = ".";
    public static final String asteriskXingHao = "*";


    public static final String httpAgreement = "http";
    public static final String httpsAgreement = "http";
    public static final String doublexiegang = "//";
}
