/*
 * A whole JSON object read directly as a string-to-string map.
 */
package com.vellefen.plus.model.jsonModel;

import java.util.HashMap;

public class SimpleV3Response extends HashMap<String, String> {
}
