/*
 * Holds one selectable option as a mutable label and a flag for whether it is chosen.
 */
package com.weltatix.jike.business.setting.ui.block.option;

public class BlockOption {
    // 选项
    public String label;
    public boolean selected;

    public BlockOption(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
