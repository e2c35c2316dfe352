/*
 * Marks a model field as a database column and gives its name, key flag, SQL type and not-null
 * flag. DbHelper reads these at runtime to build tables and to write rows.
 */
package com.vellefen.plus.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumn {
    /**
     * 列名字
     */
    public String name() default "auto";

    /**
     * 是不是主键
     */
    public boolean primary() default false;

    /**
     * 数据库类型
     */
    public Type type() default Type.TEXT;

    /**
     * 是否不能为空
     */
    public boolean notNull() default false;

    /***
     * 数据库字段类型
     */
    public enum Type {
        NULL("NULL"),
        INTEGER("INTEGER"),
        REAL("REAL"),
        TEXT("TEXT"),
        /**
         * JSON fields are stored in a TEXT column; DbHelper serializes the value into that text
         * when writing.
         */
        JSON("TEXT");

        Type(String val) {
            value = val;
        }

        private String value;

        public String getValue() {
            return value;
        }

    }
}
