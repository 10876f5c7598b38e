/*
 * Shows client-only entities for weapon fire and a few per-run values that come from the server.
 * receive(Visual) spawns either a lightning bolt or an item display at the packet's position,
 * gives it a negative id counting down from -2,000,000, and records it as an Effect. tick ages
 * every Effect and discards it once its lifetime runs out. While they live, item displays are
 * moved each tick into a lane around the player. updateBlossom keeps one Spore Blossom display
 * above the player, driven by the HUD's aura values. Leaving the arena calls clear, which discards
 * every entity and resets the shared fields.
 */
package dev.telsaro.client;

import com.mojang.math.Transformation;

import dev.telsaro.Combat;
import dev.telsaro.Content;
import dev.telsaro.Run;
import dev.telsaro.RunNetwork;
import dev.telsaro.WeaponVisuals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side visuals for weapon fire: held item displays, lightning bolts and the aura blossom. */
public final class WeaponEffects {
    /**
     * One spawned visual. slot selects its lane and its pulses entry, and tick advances age, which
     * drives its lifetime and its animation.
     */
    private static final class Effect { final Entity entity; final Content.Weapon weapon; final int slot; final boolean evolved; int age; Effect(Entity entity, Content.Weapon weapon, int slot, boolean evolved) { this.entity = entity; this.weapon = weapon; this.slot = slot; this.evolved = evolved; } }

    private static final List<Effect> effects = new ArrayList<>();
    private static Display.ItemDisplay blossom; private static boolean blossomEvolved; private static int entityId = -2_000_000;
    /**
     * Per-slot countdowns, set to 12 when a weapon fires and lowered by one per live tick. They
     * are sized by the weapon count, which is why receive also checks slot against that count.
     */
    public static final int[] pulses = new int[Content.Weapon.values().length];
    public static List<RunNetwork.Field> fields = List.of();
    /**
     * shield starts at -1, the same value clear restores.
     */
    public static int shield = -1, revival = 0, lightningSeen;

    public static void receive(RunNetwork.Fields packet) {
        if (!TelsaroClient.inArena()) return;
        fields = packet.fields(); shield = packet.shield(); revival = packet.revival();
    }

    public static void receive(RunNetwork.Visual packet) {
        var mc = Minecraft.getInstance();
        // Indices at or past the weapon count are dropped before they are used for the weapon
        // lookup or the pulses array.
        if (!TelsaroClient.inArena() || packet.weapon() >= Content.Weapon.values().length || packet.slot() >= Content.Weapon.values().length) return;
        var weapon = Content.Weapon.values()[packet.weapon()];
        // A kind-0 aura packet only starts the slot's pulse and spawns no entity.
        if (weapon == Content.Weapon.AURA && packet.kind() == 0) { pulses[packet.slot()] = 12; return; }
        Entity entity;
        if (packet.kind() == 1) {
            // The setting selects a cap on bolts alive at once: 3, 6 or 16.
            int[] lightningCaps = {3, 6, 16};
            if (effects.stream().filter(e -> e.entity instanceof LightningBolt).count() >= lightningCaps[TelsaroClient.settings.effects]) return;
            var bolt = new LightningBolt(EntityTypes.LIGHTNING_BOLT, mc.level) {
                // Replaces the bolt's own tick with a bare counter, so its lifetime is left
                // entirely to tick in this class.
                @Override public void tick() { tickCount++; }
            };
            // The packet's seed is copied so the bolt draws with the shape the server chose.
            bolt.setVisualOnly(true); bolt.setSilent(true); bolt.seed = packet.seed(); entity = bolt; lightningSeen++;
        } else {
            // Each weapon keeps at most one item display; the previous one is discarded before the
            // new one is added.
            effects.removeIf(effect -> {
                if (effect.weapon == weapon && effect.entity instanceof Display) { effect.entity.discard(); return true; }
                return false;
            });
            var display = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, mc.level);
            var stack = new ItemStack(WeaponVisuals.icon(weapon, packet.evolved()));
            if (packet.evolved()) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            // A one-tick interpolation smooths the per-tick moves made in tick.
            display.setItemStack(stack); display.setPosRotInterpolationDuration(1); display.setTransformationInterpolationDuration(1); display.setShadowRadius(0); entity = display; pulses[packet.slot()] = 12;
        }
        // Setting the old position equal to the new one stops the first frame from interpolating
        // in from the origin.
        entity.setId(entityId--); entity.setPos(packet.x(), packet.y(), packet.z()); entity.setNoGravity(true); entity.setOldPosAndRot();
        mc.level.addEntity(entity); effects.add(new Effect(entity, weapon, packet.slot(), packet.evolved()));
    }

    public static void tick() {
        var mc = Minecraft.getInstance();
        if (!TelsaroClient.inArena()) { clear(); return; }
        // Effects are live while no HUD data exists yet or the run is running or in its finale. In
        // other states they freeze without aging, although the blossom keeps following the player.
        boolean live = TelsaroClient.hud == null || TelsaroClient.hud.state() == Run.State.RUNNING.ordinal() || TelsaroClient.hud.state() == Run.State.FINALE.ordinal();
        updateBlossom();
        if (!live) return;
        for (int i = 0; i < pulses.length; i++) if (pulses[i] > 0) pulses[i]--;
        var iterator = effects.iterator();
        while (iterator.hasNext()) {
            var effect = iterator.next(); effect.age++;
            // Bolts last 5 ticks on the highest effects setting and 3 otherwise; displays last 12.
            int visualTicks = effect.entity instanceof LightningBolt ? TelsaroClient.settings.effects == 2 ? 5 : 3 : 12;
            if (effect.entity.isRemoved() || effect.age > visualTicks) { effect.entity.discard(); iterator.remove(); continue; }
            if (!(effect.entity instanceof Display.ItemDisplay display)) continue;
            Vec3 forward = Combat.aimDirection(mc.player.getYRot());
            // A horizontal vector perpendicular to the aim: a forward of (0, 0, 1) gives a side of
            // (1, 0, 0).
            Vec3 side = new Vec3(forward.z, 0, -forward.x);
            boolean first = mc.options.getCameraType().isFirstPerson();
            // slot % 3 - 1 gives lanes -1, 0 and 1, so slots 0, 1 and 2 sit left, center and
            // right, and slot 3 reuses the left lane. The lane spacing is 0.4 in first person and
            // 0.75 otherwise.
            double heldLane = (effect.slot % 3 - 1) * (first ? .4 : .75);
            Vec3 position = mc.player.position().add(side.scale(heldLane)).add(forward.scale(first ? .8 : .35)).add(0, effect.weapon == Content.Weapon.AURA ? .3 : first ? 1.25 : 1.05, 0);
            display.setOldPosAndRot(); display.setPos(position); display.setYRot(-mc.player.getYRot());
            // The whip rolls from -0.8 at age 0 to 1.6 at age 12, which reads as a swing. The
            // storm weapon keeps a fixed tilt.
            float roll = effect.weapon == Content.Weapon.WHIP ? (effect.age - 4) * .2f : effect.weapon == Content.Weapon.STORM ? -.35f : 0;
            float scale = effect.weapon == Content.Weapon.AURA ? .6f : .8f;
            display.setTransformation(new Transformation(null, new Quaternionf().rotationZ(roll), new Vector3f(scale), null));
            if (effect.weapon == Content.Weapon.BOW && !effect.evolved) {
                var bowStack = new ItemStack(Items.BOW);
                // The drawing frames follow age: ages 0 to 1 use frame 0, ages 2 to 3 use frame 1,
                // and age 4 uses frame 2. After that the plain bow model shows.
                if (effect.age <= 4) bowStack.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("telsaro", "bow_pulling_" + Math.min(2, effect.age / 2)));
                display.setItemStack(bowStack);
            }
        }
    }

    /** Keeps a single Spore Blossom display above the player while the aura is active. */
    private static void updateBlossom() {
        var mc = Minecraft.getInstance();
        var hud = TelsaroClient.hud;
        // The blossom shows while the aura radius is positive and the run is neither won nor lost.
        boolean visible = hud != null && hud.auraRadius() > 0 && hud.state() != Run.State.WON.ordinal() && hud.state() != Run.State.LOST.ordinal();
        if (!visible) { if (blossom != null) blossom.discard(); blossom = null; return; }
        // Rebuilt if it was never made or has been removed from the level since the last tick.
        if (blossom == null || blossom.isRemoved()) {
            blossom = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, mc.level); blossom.setId(entityId--); blossom.setNoGravity(true); blossom.setShadowRadius(0);
            blossom.setPosRotInterpolationDuration(1); blossom.setTransformationInterpolationDuration(1); blossom.setPos(mc.player.position().add(0, 2.25, 0)); blossom.setOldPosAndRot(); mc.level.addEntity(blossom);
        }
        // The stack is replaced only when it is empty or when the evolved state changes, not on
        // every tick.
        if (blossom.getItemStack().isEmpty() || blossomEvolved != hud.auraEvolved()) {
            var stack = new ItemStack(Items.SPORE_BLOSSOM);
            if (hud.auraEvolved()) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            blossom.setItemStack(stack); blossomEvolved = hud.auraEvolved();
        }
        blossom.setOldPosAndRot(); blossom.setPos(mc.player.position().add(0, 2.25, 0));
        // Turned upside down by a half turn about X and offset so it hangs over the player, drawn
        // larger once evolved.
        blossom.setTransformation(new Transformation(new Vector3f(-.3f, .25f, -.3f), new Quaternionf().rotationX((float) Math.PI), new Vector3f(hud.auraEvolved() ? .8f : .65f), null));
    }

    /**
     * Returns every shared field to its starting value, so the next run begins with no leftover
     * entities or pulses.
     */
    public static void clear() { if (blossom != null) blossom.discard(); blossom = null; effects.forEach(e -> e.entity.discard()); effects.clear(); Arrays.fill(pulses, 0); fields = List.of(); shield = -1; revival = 0; }
}
