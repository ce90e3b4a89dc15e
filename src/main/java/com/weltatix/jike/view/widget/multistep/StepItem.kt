/*
 * Holds one step entry: a label plus either an integer type or a nullable tag, with a mutable
 * subtitle and selection flag; constructors not given a type set it to 0.
 */
package com.weltatix.jike.view.widget.multistep

class StepItem {
    val type: Int
    val tag: String?
    val label: String
    var subtitle: String? = null
    val progress: Int = 0
    var selected = false

    constructor(type: Int, label: String) {
        this.type = type
        this.tag = null
        this.label = label
    }

    constructor(tag: String?, label: String) {
        this.type = 0
        this.tag = tag
        this.label = label
    }

    constructor(label: String) {
        this.type = 0
        this.tag = null
        this.label = label
    }


}
