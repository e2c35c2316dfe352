package com.vellefen.plus.model.jsonModel;

import com.vellefen.plus.model.BaseType;

/**
 * Base of the JSON replies; each subclass names where its data lies.
 */
public class BaseResponse extends BaseType {
}
