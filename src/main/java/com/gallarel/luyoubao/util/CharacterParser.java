/*
 * Turns Chinese text into toneless, lower-case pinyin through pinyin4j so that it can be sorted by
 * letter. One lazily created instance holds the output format, which the private constructor
 * configures once and every getSelling call reuses.
 */
package com.gallarel.luyoubao.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于按首字母排序）
 */
public class CharacterParser {

    private static CharacterParser characterParser;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * synchronized, so two threads calling this for the first time at once cannot each create an
     * instance.
     */
    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v; for example, 绿 becomes lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Spells each Chinese character in pinyin (first reading, no tone); other characters stay as they are.
     * For example "小米abc" gives "xiaomiabc".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] readings = null;
            try {
                // chs must not be null. A format exception, or a null or empty reading array,
                // falls back to the original character.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            buffer.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
        }
        return buffer.toString();
    }
}
