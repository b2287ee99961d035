package com.sellator.aispeech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordsUtilsTest {

    @Test
    public void wordsAreCutLiterallyAroundTheirFirstOccurrence() {
        // every occurrence, literal (a "." is no pattern)
        assertEquals("cctv1", WordsUtils.deleteSpecialWord("c.c.t.v.1", "."));
        assertEquals("二十二", WordsUtils.replaceSpecialWord("两十两", "两", "二"));
        // at the start or the end only, once
        assertEquals("播放音乐", WordsUtils.deleteStartWords("播放播放音乐", "播放"));
        assertEquals("我要播放", WordsUtils.deleteStartWords("我要播放", "播放"));
        assertEquals("周杰伦", WordsUtils.deleteEndWords("周杰伦的歌", "的歌"));
        // before / after the first occurrence
        assertEquals("一小时", WordsUtils.getSpecialWordAndBefore("一小时二十分", "小时"));
        assertEquals("二十分", WordsUtils.deleteSpecialWordAndBefore("一小时二十分", "小时"));
        assertEquals("第二", WordsUtils.deleteSpecialWordAndAfter("第二行第三个", "行"));
        // a missing word or text leaves the text
        assertEquals("七点", WordsUtils.deleteSpecialWordAndBefore("七点", "小时"));
        assertEquals("", WordsUtils.getSpecialWordAndBefore("七点", "小时"));
        assertNull(WordsUtils.deleteSpecialWord(null, "台"));
    }

    @Test
    public void pinyinFirstLettersKeepOtherCharacters() {
        assertEquals("aqyTV", WordsUtils.getHanyuPinyinFirstLetter("爱奇艺TV"));
    }
}
