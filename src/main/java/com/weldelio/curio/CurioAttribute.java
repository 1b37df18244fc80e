/*
 * Holds one attribute change for a curio: the attribute's registry name, an amount and an
 * operation code. The factory methods fix the code to one of the three constants, while the
 * canonical constructor accepts any int. Consumers read the code through safeOperation.
 */
package com.weldelio.curio;

/**
 * 一条饰品属性修改。operation：0=ADDITION，1=MULTIPLY_BASE，2=MULTIPLY_TOTAL
 * （与 AttributeModifier.Operation ordinal 同序）。
 */
public record CurioAttribute(String attribute, double amount, int operation) {
    public static final int OP_ADDITION = 0;
    public static final int OP_MULTIPLY_BASE = 1;
    public static final int OP_MULTIPLY_TOTAL = 2;

    public static CurioAttribute add(String attribute, double amount) {
        return new CurioAttribute(attribute, amount, OP_ADDITION);
    }

    public static CurioAttribute mulBase(String attribute, double amount) {
        return new CurioAttribute(attribute, amount, OP_MULTIPLY_BASE);
    }

    public static CurioAttribute mulTotal(String attribute, double amount) {
        return new CurioAttribute(attribute, amount, OP_MULTIPLY_TOTAL);
    }

    /**
     * Clamps codes from NBT into the valid range, for example 5 becomes 2 and -1 becomes 0.
     */
    public int safeOperation() {
        return Math.max(0, Math.min(2, operation));
    }
}
