package com.weldelio.item;

import net.minecraft.world.item.Item;

/**
 * Petal of the deep dark lotus: a plain item with no block behind it.
 */
public class LotusPetalItem extends Item {

    public LotusPetalItem(Item.Properties properties) {
        super(properties);
    }
}
