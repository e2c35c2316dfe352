/*
 * Maps emotion names to drawable resource ids in two static tables, one plain and one for the "_s"
 * variant, filled from two parallel string-array resources. init must run before either lookup. A
 * name absent from a table makes the lookup unbox null and throw NullPointerException.
 */
package com.vellefen.plus.emotion;

import android.content.Context;

import com.vellefen.plus.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class EmotionUtil {

    private static Pattern emotionPattern;
    /**
     * LinkedHashMap keeps entries in the order of the resource array.
     */
    private static final HashMap<String, Integer> emotionToDrawableMap =
            new LinkedHashMap<String, Integer>();
    private static final HashMap<String, Integer> sEmotionToDrawableMap =
            new LinkedHashMap<String, Integer>();


    public static void init(Context context) {
        String[] emotionNames = context.getResources().getStringArray(R.array.expression_name);
        String[] valueNames = context.getResources().getStringArray(R.array.expression_value);
        // The value array must be at least as long as the name array, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < emotionNames.length; i++) {
            loadEmotionEntry(emotionNames[i], getDrawableId(context, valueNames[i]));
            // For a value "a", this variant is looked up as the drawable "a_s".
            loadSEmotionEntry(emotionNames[i], getDrawableId(context, valueNames[i] + "_s"));
        }
    }

    private static int getDrawableId(Context context, String label) {
        // getIdentifier gives 0 when no such drawable exists, and that 0 is stored like any other
        // id.
        return context.getResources().getIdentifier(label, "drawable", context.getPackageName());
    }

    private static void loadSEmotionEntry(String emotion, int drawableId) {
        // The first id stored for a name wins, so duplicate names and repeated init calls never
        // overwrite it.
        if (sEmotionToDrawableMap.containsKey(emotion)) {
            return;
        }

        sEmotionToDrawableMap.put(emotion, drawableId);
    }

    private static void loadEmotionEntry(String emotion, int drawableId) {
        if (emotionToDrawableMap.containsKey(emotion)) {
            return;
        }

        emotionToDrawableMap.put(emotion, drawableId);
    }

    public static int getResidFromSEmontion(String key) {
        return sEmotionToDrawableMap.get(key);
    }

    public static int getResidFromEmontion(String key) {
        return emotionToDrawableMap.get(key);
    }

}
