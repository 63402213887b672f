/*
 * Converts one character to pinyin with pinyin4j: lowercase, no tone marks, ü written as v, then
 * the first letter of the first reading raised to upper case.
 */
package com.soldaro.ls.dzhtt.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: the first reading of a character, capitalised ("北" gives "Bei"); other characters
 * are returned in upper case.
 */
public class HanZiToPinYin {

    public static String toPinYin(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                // Only the first reading is used for a character with several.
                return Character.toUpperCase(readings[0].charAt(0)) + readings[0].substring(1);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtils.showLog("HanZiToPinYin", String.valueOf(e));
        }
        // Characters without readings, such as a or 1, fall back to the character itself in upper
        // case: a gives A.
        return String.valueOf(Character.toUpperCase(c));
    }
}
