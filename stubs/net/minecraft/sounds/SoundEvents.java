// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod names. Sounds are never played,
// so the ones known only by their mapped field name carry that name as their id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12630_ = v("block.wood.break");
    public static final SoundEvent f_12638_ = v("block.wood.step");
    public static final SoundEvent f_12635_ = v("block.wood.place");
    public static final SoundEvent f_12634_ = v("block.wood.hit");
    public static final SoundEvent f_12633_ = v("block.wood.fall");
    public static final SoundEvent WOOD_BREAK = f_12630_, WOOD_STEP = f_12638_, WOOD_PLACE = f_12635_, WOOD_HIT = f_12634_, WOOD_FALL = f_12633_;
    public static final SoundEvent FIRE_EXTINGUISH = v("block.fire.extinguish");
    public static final SoundEvent f_11668_ = v("f_11668_"), f_11679_ = v("f_11679_"), f_11687_ = v("f_11687_"), f_11699_ = v("f_11699_"), f_11700_ = v("f_11700_"),
            f_11750_ = v("f_11750_"), f_11751_ = v("f_11751_"), f_11752_ = v("f_11752_"), f_11753_ = v("f_11753_"), f_11754_ = v("f_11754_"),
            f_11781_ = v("f_11781_"), f_11830_ = v("f_11830_"), f_11831_ = v("f_11831_"), f_11832_ = v("f_11832_"), f_11835_ = v("f_11835_"),
            f_11836_ = v("f_11836_"), f_11837_ = v("f_11837_"), f_11849_ = v("f_11849_"), f_11850_ = v("f_11850_"), f_11852_ = v("f_11852_"),
            f_11860_ = v("f_11860_"), f_11871_ = v("f_11871_"), f_11893_ = v("f_11893_"), f_11894_ = v("f_11894_"), f_11897_ = v("f_11897_"),
            f_11898_ = v("f_11898_"), f_11899_ = v("f_11899_"), f_11900_ = v("f_11900_"), f_11912_ = v("f_11912_"), f_11913_ = v("f_11913_"),
            f_11937_ = v("f_11937_"), f_11988_ = v("f_11988_"), f_11989_ = v("f_11989_"), f_11990_ = v("f_11990_"), f_11991_ = v("f_11991_"),
            f_11992_ = v("f_11992_"), f_11993_ = v("f_11993_"), f_11994_ = v("f_11994_"), f_11995_ = v("f_11995_"), f_11996_ = v("f_11996_"),
            f_11997_ = v("f_11997_"), f_12008_ = v("f_12008_"), f_12010_ = v("f_12010_"), f_12031_ = v("f_12031_"), f_12043_ = v("f_12043_"),
            f_12045_ = v("f_12045_"), f_12046_ = v("f_12046_"), f_12047_ = v("f_12047_"), f_12057_ = v("f_12057_"), f_12059_ = v("f_12059_"),
            f_12227_ = v("f_12227_"), f_12228_ = v("f_12228_"), f_12229_ = v("f_12229_"), f_12230_ = v("f_12230_"), f_12231_ = v("f_12231_"),
            f_12232_ = v("f_12232_"), f_12233_ = v("f_12233_"), f_12234_ = v("f_12234_"), f_12235_ = v("f_12235_"), f_12237_ = v("f_12237_"),
            f_12275_ = v("f_12275_"), f_12317_ = v("f_12317_"), f_12341_ = v("f_12341_"), f_12342_ = v("f_12342_"), f_12343_ = v("f_12343_"),
            f_12346_ = v("f_12346_"), f_12356_ = v("f_12356_"), f_12357_ = v("f_12357_"), f_12359_ = v("f_12359_"), f_12360_ = v("f_12360_"),
            f_12361_ = v("f_12361_"), f_12363_ = v("f_12363_"), f_12381_ = v("f_12381_"), f_12382_ = v("f_12382_"), f_12383_ = v("f_12383_"),
            f_12384_ = v("f_12384_"), f_12385_ = v("f_12385_"), f_12386_ = v("f_12386_"), f_12389_ = v("f_12389_"), f_12413_ = v("f_12413_"),
            f_12414_ = v("f_12414_"), f_12419_ = v("f_12419_"), f_12420_ = v("f_12420_"), f_12421_ = v("f_12421_"), f_12422_ = v("f_12422_"),
            f_12423_ = v("f_12423_"), f_12424_ = v("f_12424_"), f_12442_ = v("f_12442_"), f_12457_ = v("f_12457_"), f_12470_ = v("f_12470_"),
            f_12473_ = v("f_12473_"), f_12507_ = v("f_12507_"), f_12512_ = v("f_12512_"), f_12534_ = v("f_12534_"), f_12554_ = v("f_12554_"),
            f_12556_ = v("f_12556_"), f_12558_ = v("f_12558_"), f_12563_ = v("f_12563_"), f_12618_ = v("f_12618_"), f_12621_ = v("f_12621_"),
            f_144108_ = v("f_144108_"), f_215769_ = v("f_215769_"), f_215771_ = v("f_215771_"), f_276434_ = v("f_276434_"), f_276489_ = v("f_276489_");

    /**
     * The sounds are made but never put in a registry, unlike Minecraft's, which registers each
     * one.
     */
    private static SoundEvent v(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }
}
