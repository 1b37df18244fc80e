// Stand-in for Forge's net.minecraftforge.common.IExtensibleEnum.
package net.minecraftforge.common;

public interface IExtensibleEnum {
}
