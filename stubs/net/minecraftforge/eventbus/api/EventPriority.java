// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority (declared in call order).
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
