package com.fennovel.app.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * An edit text that refuses emoji, and with setFilteringChinese(true) also Chinese characters
 * (accounts, passwords, codes).
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    private boolean mFilteringChinese;

    private final InputFilter mFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder vKept = new StringBuilder();
            boolean vDropped = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmoji(c) || (mFilteringChinese && isChinese(c))) {
                    vDropped = true;
                } else {
                    vKept.append(c);
                }
            }
            return vDropped ? vKept.toString() : null;
        }
    };

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{mFilter});
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Callers add length limits; the emoji filter always stays in front of them. The super
        // constructor calls this before mFilter is set.
        if (mFilter == null) {
            super.setFilters(filters);
            return;
        }
        InputFilter[] vAll = new InputFilter[filters.length + 1];
        vAll[0] = mFilter;
        int n = 1;
        for (InputFilter f : filters) {
            if (f != mFilter) {
                vAll[n++] = f;
            }
        }
        InputFilter[] vOut = new InputFilter[n];
        System.arraycopy(vAll, 0, vOut, 0, n);
        super.setFilters(vOut);
    }

    public void setFilteringChinese(boolean pFiltering) {
        mFilteringChinese = pFiltering;
    }

    private static boolean isEmoji(char c) {
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF);
    }

    private static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
