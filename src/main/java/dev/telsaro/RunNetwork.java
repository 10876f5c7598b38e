/*
 * Defines the custom payloads exchanged with a modded client, along with the server code that
 * sends and receives them. initialize must run once before any of these types is used. It
 * registers four server-to-client payloads and two client-to-server ones, plus receivers for the
 * client-to-server pair. The send helpers first check that the client can receive the payload type
 * and otherwise do nothing, so clients without the channel are skipped. Each codec writes and
 * reads its fields in one fixed order, which both sides must share.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class RunNetwork {
    private RunNetwork() {}

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(Hud.TYPE, Hud.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Visual.TYPE, Visual.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Feedback.TYPE, Feedback.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Fields.TYPE, Fields.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Preferences.TYPE, Preferences.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Preferences.TYPE, (payload, context) -> {
            GameManager manager = Telsaro.manager(context.player().level().getServer());
            // The preference applies only to the player who owns the active run. It is clamped to
            // 0..2 because the unsigned byte can carry up to 255.
            if (manager.owns(context.player())) manager.active.effectDetail = Math.clamp(payload.effects, 0, 2);
        });
        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (payload, context) -> {
            GameManager manager = Telsaro.manager(context.player().level().getServer());
            // Action 3 is handled before the ownership check so that a player outside a run can
            // open hero selection if alive; the run's owner gets the run menu instead.
            if (payload.action == 3) {
                if (manager.owns(context.player())) manager.active.openMenu();
                else if (context.player().isAlive()) Menus.heroes(manager, context.player());
                return;
            }
            if (!manager.owns(context.player())) return;
            Run run = manager.active;
            // Codes 0, 1, 2 and 4 map to run callbacks; any other value matches no case and is
            // ignored.
            switch (payload.action) {
                case 0 -> run.openMenu();
                case 1 -> run.inventoryOpened();
                case 2 -> run.inventoryClosed();
                case 4 -> run.bell.prompt();
            }
        });
    }

    /**
     * True only when the client registered the hud channel; send returns early otherwise.
     */
    public static boolean supported(Run run) { return ServerPlayNetworking.canSend(run.player, Hud.TYPE); }

    /**
     * Builds a full HUD snapshot on each call. The streak is sent only while the last kill is
     * within 40 ticks, the window RunMetrics.hit uses, and drops to 0 once the streak can no
     * longer grow. The phase label prefers the finale title, then the survived text, then the
     * configured phase for the current tick. encounter is true while a boss, the finale or the
     * bell is active.
     */
    public static void send(Run run) {
        if (!supported(run)) return;
        Build b = run.build;
        // The configured duration is multiplied by 20 so that it is in ticks, like run.ticks.
        ServerPlayNetworking.send(run.player, new Hud(run.state.ordinal(), run.ticks, run.manager.config.durationSeconds * 20,
                (float) b.health, (float) b.maxHealth(), (float) b.experience,
                b.xpRequired(), b.level, b.kills, (int) b.armor(), run.combat.enemies.size(), run.hurtSerial,
                run.metrics.activeTicks - run.metrics.lastKillTick <= 40 ? run.metrics.burst : 0,
                run.debugEnabled || run.debugUsed,
                run.finale != null ? "The Last Toll" : run.wavesSurvived ? "Waves survived" : run.manager.config.phase(run.ticks),
                run.debugUsed ? run.testDiamonds : run.diamondsEarned, run.supplies.status(),
                run.bosses.active != null || run.finale != null || run.bell.active, (float) run.combat.auraRadius(),
                run.build.evolved.contains(Content.Weapon.AURA), run.combat.auraPulse,
                run.hurtAngle, run.hurtAmount, run.bell.status()));
    }

    /**
     * Sends a kind-0 visual from the weapon's combat source position. The slot is the weapon's
     * position in the build's key order, matching the hotbar slot RunInventory gives it. A weapon
     * not in the build yields −1, which writeByte sends as 255.
     */
    public static void weapon(Run run, Content.Weapon weapon) {
        if (!ServerPlayNetworking.canSend(run.player, Visual.TYPE)) return;
        Vec3 p = run.combat.source(weapon);
        ServerPlayNetworking.send(run.player, new Visual(0, weapon.ordinal(),
                new ArrayList<>(run.build.weapons.keySet()).indexOf(weapon), run.build.evolved.contains(weapon),
                p.x, p.y, p.z, 0));
    }

    /**
     * shield is the remaining shield value, or −1 when the build has no shield. revival is 0 when
     * the shield is not evolved, 1 when it is evolved and unspent, and 2 once spent.
     */
    public static void fields(Run run) {
        if (ServerPlayNetworking.canSend(run.player, Fields.TYPE))
            ServerPlayNetworking.send(run.player, new Fields(run.combat.relics.fields(),
                    run.build.weapons.containsKey(Content.Weapon.SHIELD) ? run.combat.relics.shieldRemaining() : -1,
                    run.build.evolved.contains(Content.Weapon.SHIELD) ? run.combat.relics.revivalSpent ? 2 : 1 : 0));
    }

    /**
     * Sends a kind-1 visual whose y comes from the arena terrain height at the strike's x and z
     * instead of p.y, with a fresh random seed for each strike.
     */
    public static void lightning(Run run, Vec3 p) {
        if (ServerPlayNetworking.canSend(run.player, Visual.TYPE))
            ServerPlayNetworking.send(run.player, new Visual(1, Content.Weapon.STORM.ordinal(),
                    0, false, p.x, ArenaTerrain.height(p.x, p.z), p.z, run.random.nextLong()));
    }

    /**
     * Carries the run-state snapshot that send builds from the run, build and combat state.
     */
    public record Hud(int state, int ticks, int duration, float health, float maxHealth, float xp,
                      int xpRequired, int level, int kills, int armor, int enemies, int hurtSerial, int burst,
                      boolean debug, String phase, int diamonds, String bonuses, boolean encounter,
                      float auraRadius, boolean auraEvolved, int auraPulse,
                      float hurtAngle, float hurtAmount, int bellState)
            implements CustomPacketPayload {
        public static final Type<Hud> TYPE = new Type<>(Identifier.fromNamespaceAndPath("telsaro", "hud"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Hud> CODEC = StreamCodec.ofMember(Hud::write, Hud::read);
        /**
         * write and read must list all 24 fields in exactly this order and with the same widths.
         * phase is limited to 80 characters and bonuses to 100, and writeUtf throws on longer
         * strings. bellState travels as one byte read back unsigned, so only 0..255 round-trips.
         */
        private void write(RegistryFriendlyByteBuf b) {
            b.writeInt(state); b.writeInt(ticks); b.writeInt(duration); b.writeFloat(health);
            b.writeFloat(maxHealth); b.writeFloat(xp); b.writeInt(xpRequired); b.writeInt(level);
            b.writeInt(kills); b.writeInt(armor); b.writeInt(enemies); b.writeInt(hurtSerial);
            b.writeInt(burst); b.writeBoolean(debug); b.writeUtf(phase, 80); b.writeInt(diamonds); b.writeUtf(bonuses, 100);
            b.writeBoolean(encounter); b.writeFloat(auraRadius); b.writeBoolean(auraEvolved); b.writeInt(auraPulse);
            b.writeFloat(hurtAngle); b.writeFloat(hurtAmount); b.writeByte(bellState);
        }
        private static Hud read(RegistryFriendlyByteBuf b) {
            return new Hud(b.readInt(), b.readInt(), b.readInt(), b.readFloat(), b.readFloat(), b.readFloat(),
                    b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(),
                    b.readBoolean(), b.readUtf(80), b.readInt(), b.readUtf(100), b.readBoolean(),
                    b.readFloat(), b.readBoolean(), b.readInt(), b.readFloat(), b.readFloat(), b.readUnsignedByte());
        }
        public Type<Hud> type() { return TYPE; }
    }

    /**
     * kind, weapon ordinal and slot each travel as one byte and are read back unsigned, so each
     * keeps only its value modulo 256.
     */
    public record Visual(int kind, int weapon, int slot, boolean evolved, double x, double y, double z, long seed)
            implements CustomPacketPayload {
        public static final Type<Visual> TYPE = new Type<>(Identifier.fromNamespaceAndPath("telsaro", "visual"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Visual> CODEC = StreamCodec.ofMember(Visual::write, Visual::read);
        private void write(RegistryFriendlyByteBuf b) { b.writeByte(kind); b.writeByte(weapon); b.writeByte(slot); b.writeBoolean(evolved); b.writeDouble(x); b.writeDouble(y); b.writeDouble(z); b.writeLong(seed); }
        private static Visual read(RegistryFriendlyByteBuf b) { return new Visual(b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte(), b.readBoolean(), b.readDouble(), b.readDouble(), b.readDouble(), b.readLong()); }
        public Type<Visual> type() { return TYPE; }
    }

    /**
     * Hit and Field are plain element records, encoded inside Feedback and Fields rather than
     * registered as payloads.
     */
    public record Hit(int entity, double x, double y, double z, float damage, int flags) {}
    public record Field(double x, double y, double z, float radius, boolean evolved) {}
    public record Fields(List<Field> fields, int shield, int revival) implements CustomPacketPayload {
        public static final Type<Fields> TYPE = new Type<>(Identifier.parse("telsaro:fields"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Fields> CODEC = StreamCodec.ofMember(Fields::write, Fields::read);
        private void write(RegistryFriendlyByteBuf b) {
            b.writeVarInt(fields.size());
            for (Field f : fields) { b.writeDouble(f.x); b.writeDouble(f.y); b.writeDouble(f.z); b.writeFloat(f.radius); b.writeBoolean(f.evolved); }
            // shield and revival follow the list, so read takes them only after all n fields.
            b.writeInt(shield); b.writeByte(revival);
        }
        private static Fields read(RegistryFriendlyByteBuf b) {
            // The count is checked against RelicCombat.CLOUD_CAP before the list is allocated, so
            // an out-of-range count fails decoding with an exception. The decoded list is returned
            // unmodifiable.
            int n = b.readVarInt(); if (n < 0 || n > RelicCombat.CLOUD_CAP) throw new IllegalArgumentException("Cloud cap exceeded");
            ArrayList<Field> fields = new ArrayList<>(n);
            for (int i = 0; i < n; i++) fields.add(new Field(b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readBoolean()));
            return new Fields(List.copyOf(fields), b.readInt(), b.readUnsignedByte());
        }
        public Type<Fields> type() { return TYPE; }
    }

    public record Feedback(List<Hit> hits) implements CustomPacketPayload {
        public static final Type<Feedback> TYPE = new Type<>(Identifier.parse("telsaro:feedback"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Feedback> CODEC = StreamCodec.ofMember(Feedback::write, Feedback::read);
        private void write(RegistryFriendlyByteBuf b) {
            b.writeVarInt(hits.size());
            for (Hit h : hits) { b.writeVarInt(h.entity); b.writeDouble(h.x); b.writeDouble(h.y); b.writeDouble(h.z); b.writeFloat(h.damage); b.writeByte(h.flags); }
        }
        private static Feedback read(RegistryFriendlyByteBuf b) {
            int count = b.readVarInt();
            // This uses the same bounds check as Fields but with CombatFeedback.CAP. Each hit's
            // flags travel as a single unsigned byte.
            if (count < 0 || count > CombatFeedback.CAP) throw new IllegalArgumentException("Feedback budget exceeded");
            ArrayList<Hit> hits = new ArrayList<>(count);
            for (int i = 0; i < count; i++) hits.add(new Hit(b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readUnsignedByte()));
            return new Feedback(List.copyOf(hits));
        }
        public Type<Feedback> type() { return TYPE; }
    }

    public record Action(int action) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(Identifier.fromNamespaceAndPath("telsaro", "action"));
        /**
         * The action code is one unsigned byte, 0..255; the receiver registered in initialize
         * decides which codes do anything.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
                (buf, a) -> buf.writeByte(a.action), buf -> new Action(buf.readUnsignedByte()));
        public Type<Action> type() { return TYPE; }
    }

    public record Preferences(int effects) implements CustomPacketPayload {
        public static final Type<Preferences> TYPE = new Type<>(Identifier.parse("telsaro:preferences"));
        /**
         * effects is one unsigned byte; the receiver clamps it to 0..2.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Preferences> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByte(p.effects), buf -> new Preferences(buf.readUnsignedByte()));
        public Type<Preferences> type() { return TYPE; }
    }
}
