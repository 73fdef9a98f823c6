/*
 * Describes one form field and turns its type string into flags for input, single select, multi
 * select, date, datetime and user chooser. Each flag is computed once when the object is built. A
 * type that matches no listed string leaves every flag false.
 */
package com.tencent.bugsubmit.sgame.bean

import java.io.Serializable

/** 所有字段都有对应的类型和内容 */
data class BSSGFieldInfo(
        val name: String,                   //英文字段名
        val label: String,                  //中文
        val options: Map<String, String>,   //枚举类型可以选择的项目
        val type: String,                   //字段类型
) : Serializable {

    //输入框：rich_edit-富文本 textarea-多行 text-单行
    val isInput = type == "input" || type == "rich_edit" || type == "textarea" || type == "text" || type == "int" || type == "cascade_radio"

    //select、radio为单选 multi_select为多选
    val isSelect = type == "select" || type == "radio"
    /**
     * Matching is exact and case-sensitive, so only the string multi_select sets this flag.
     */
    val isMultiSelect = type == "multi_select"

    // 日期选择
    val isDateSelect = type == "dateinput"

    // 日期时间选择
    val isDateTimeSelect = type == "datetime"

    //处理人相关
    val isUserChooser = type == "single_user_chooser"
    val isMixUserChooser = type == "user_chooser" || type == "mix_chooser"

    companion object {
        /** 该字段是否需要展示 */
        fun needShow(name: String): Boolean {
            // Returns false for the five listed names, for example title, and true for any other
            // name.
            return name != "description"
                && name != "custom_field_31"

                && name != "current_owner"     // 处理人
                && name != "reporter"          // 提交人

                && name != "title"             //标题
        }
    }
}
