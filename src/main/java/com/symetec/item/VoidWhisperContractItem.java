/*
 * Growth contract that only supplies its title; equip hooks, depth and tooltips all come from
 * BaseGrowthContractItem.
 */
package com.symetec.item;

import net.minecraft.world.item.Item;

public class VoidWhisperContractItem extends BaseGrowthContractItem {

    public VoidWhisperContractItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected String getContractTitle() {
        return "「 虚空之低语 」";
    }
}
