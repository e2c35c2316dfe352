package com.vellefen.plus.model;

/**
 * 设置项对象
 */
public class Setting{

    public String name;	//显示的名称
    public String key;	//对应的key
    public String select_key;//对应的数组Key
    public String view;	//显示的列表
    public String depend;//依赖的项
    public String func;  //func 实现函数
    public String defaultValue;//默认值
    /**
     * Holds one of the Setting_Type strings.
     */
    public String type;//类型
    public String umkey;

    /**
     * 设置项model的各种类型
     */
    public static class Setting_Type{
        public static final String checkbox = "checkbox";//多选框
        public static final String singleSelect = "singleSelect";//单选对话框
        public static final String mutiSelect = "mutiSelect";//多选对话框
        /**
         * A clickable entry handled through the func field.
         */
        public static final String func	= "func";//点击按钮
    }


}
