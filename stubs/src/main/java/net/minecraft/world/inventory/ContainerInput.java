// Stand-in for Minecraft's ContainerInput (not the real code): the kind of a slot click.
package net.minecraft.world.inventory;

public enum ContainerInput { PICKUP }
