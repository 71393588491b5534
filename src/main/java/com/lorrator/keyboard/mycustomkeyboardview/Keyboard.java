/*
 * Extends the framework Keyboard so that getHeight returns a stored height. The first two
 * constructors store the framework's own height, while the one taking a height restacks the parsed
 * keys into equal rows that fill it.
 */
package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A key layout read from XML. Built with a height, its rows share that height equally.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {
    private final int height;

    public Keyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        height = super.getHeight();
    }

    public Keyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns,
                    int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
        height = super.getHeight();
    }

    public Keyboard(Context context, int xmlLayoutResId, int modeId, int width, int height) {
        super(context, xmlLayoutResId, modeId, width, height);
        List<Key> keys = getKeys();
        // Each distinct key top counts as one row, and the set sorts them from top to bottom.
        TreeSet<Integer> rowTops = new TreeSet<>();
        for (Key key : keys) {
            rowTops.add(key.y);
        }
        List<Integer> rows = new ArrayList<>(rowTops);
        // Integer division applies: a height of 500 over 3 rows gives 166 each, so rows start at
        // 0, 166 and 332 and getHeight reports 498. With no keys the height is 0.
        int rowHeight = rows.isEmpty() ? 0 : height / rows.size();
        for (Key key : keys) {
            key.y = rows.indexOf(key.y) * rowHeight;
            key.height = rowHeight;
        }
        this.height = rowHeight * rows.size();
    }

    @Override
    public int getHeight() {
        return height;
    }
}
