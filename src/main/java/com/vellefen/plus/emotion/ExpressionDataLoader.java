/*
 * Loads the picker's two expression lists once, during construction, into public lists that
 * callers read directly. Picture names come from a string array, with repeats dropped so each name
 * keeps the position of its first occurrence. Text expressions come from a UTF-8 raw resource, one
 * trimmed line each. A read failure is only printed, which leaves the lines already read in place.
 */
package com.vellefen.plus.emotion;

import android.content.Context;

import com.vellefen.plus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The expressions the picker offers: the picture ones by name (res/values/arrays.xml
 * expression_name, each named once, in array order) and the text ones, one per line of
 * res/raw/txt_emotions.
 */
public class ExpressionDataLoader {

    public List<String> expressionNameList1 = new ArrayList<String>();
    public List<String> lstOfTxtEmotions1 = new ArrayList<String>();

    public ExpressionDataLoader(Context context) {
        for (String name : context.getResources().getStringArray(R.array.expression_name)) {
            // contains scans the whole list, so each name costs a linear search; for example,
            // [smile, cry, smile] becomes [smile, cry].
            if (!expressionNameList1.contains(name)) {
                expressionNameList1.add(name);
            }
        }
        InputStream in = context.getResources().openRawResource(R.raw.txt_emotions);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line of only spaces trims to empty and is skipped, and "  wink " is stored as
                // "wink".
                if (line.trim().length() > 0) {
                    lstOfTxtEmotions1.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the resource stream even when reading throws; the reader
            // that wraps it is not closed on its own.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
