/*
 * Builds the camera library's filter list once per process, one filter per entry of NAMES, with
 * each filter's type number equal to its index. The first getShaderManager call creates the single
 * instance from the application context and decodes the previews. Every later call returns that
 * same instance and list.
 */
package com.vellefen.cameralib.gl;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera library's filters, in the order of their type numbers. A filter's preview is the
 * drawable filter_<name> of the app's resources, when it has one.
 */
public class ShaderManager {

    private static final String[] NAMES = {
            "normal", "1949", "babyron", "bw", "diana", "film", "forest", "holga", "indigo", "instant",
            "loft", "london", "mocha", "moment", "oldschool", "pro", "sliver", "sun", "violet", "woodstock"
    };

    private static ShaderManager sInstance;

    private final List<ShaderString> mShaders = new ArrayList<ShaderString>();

    public static synchronized ShaderManager getShaderManager(Context context) {
        if (sInstance == null) {
            sInstance = new ShaderManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ShaderManager(Context context) {
        for (int type = 0; type < NAMES.length; type++) {
            // getIdentifier returns 0 when the package has no drawable filter_<name>, and that
            // filter then gets a null preview; for example, "bw" at index 3 looks up filter_bw.
            int id = context.getResources().getIdentifier("filter_" + NAMES[type], "drawable", context.getPackageName());
            mShaders.add(new ShaderString(NAMES[type], type,
                    id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id)));
        }
    }

    public List<ShaderString> getAllShaders() {
        return mShaders;
    }
}
