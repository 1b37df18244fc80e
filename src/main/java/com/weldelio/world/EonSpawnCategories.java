/*
 * Holds one extra mob category, created with the numbers 80 and 128 and both flags true, plus a
 * string constant kept alongside it.
 */
package com.weldelio.world;

import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.IExtensibleEnum;

/**
 * Extra mob categories for the mod's void creatures.
 */
public class EonSpawnCategories implements IExtensibleEnum {

    public static final String EONM350_CAP = "EONM350CAP";

    public static final MobCategory EON_VOID = MobCategory.create(
            "echo_of_nothingness_void", "echo_of_nothingness_void", 80, true, true, 128);

    public void init() {}
}
