/*
 * Lets an entity or item scale the true damage it receives.
 */
package com.weldelio.combat;

/** 真伤减伤接口：返回所受真伤的倍率，调用方会限制在 0..1。 */
public interface TrueDamageResistance {
    float trueDamageMultiplier(float incoming);
}
