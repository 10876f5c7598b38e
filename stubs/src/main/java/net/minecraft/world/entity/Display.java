// Stand-in for Minecraft's Display (not the real code).
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps transformation, billboard, interpolation and shadow settings in plain fields that nothing
 * reads, whereas Minecraft stores them in synched entity data that is sent to clients.
 */
public abstract class Display extends Entity {
    private Transformation transformation = Transformation.IDENTITY;
    private BillboardConstraints billboard = BillboardConstraints.FIXED;
    private int posRotInterpolation, transformationInterpolation;
    private float shadowRadius;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setTransformation(Transformation t) {
        transformation = t;
    }

    public void setBillboardConstraints(BillboardConstraints b) {
        billboard = b;
    }

    public void setPosRotInterpolationDuration(int ticks) {
        posRotInterpolation = ticks;
    }

    public void setTransformationInterpolationDuration(int ticks) {
        transformationInterpolation = ticks;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
    }

    public enum BillboardConstraints {
        FIXED, CENTER
    }

    public static class ItemDisplay extends Display {
        private ItemStack stack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() {
            return stack;
        }

        public void setItemStack(ItemStack stack) {
            this.stack = stack;
        }

        public SlotAccess getSlot(int slot) {
            return slot != 0 ? null : s -> {
                stack = s;
                return true;
            };
        }
    }
}
