/*
 * Shows client-side combat feedback: floating damage numbers, frozen copies of killed mobs, a bell
 * caption, landmark names, and ground rings for the aura and for nearby fields. Feedback packets
 * go to receive, which merges or evicts labels and spawns corpse entities. tick advances a private
 * clock that ages labels out after 14 ticks, expires corpses and counts down the aura flash. Each
 * frame the extraction hook turns this shared state into an immutable Frame on the level render
 * state, and the submit hook draws its text billboards and line segments. The clock only moves
 * while the run is RUNNING or FINALE; WON, LOST or a missing HUD clears everything.
 */
package dev.telsaro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.telsaro.Arena;
import dev.telsaro.ArenaTerrain;
import dev.telsaro.BellTrial;
import dev.telsaro.Run;
import dev.telsaro.RunNetwork;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

public final class BattleEffects {
    /**
     * Upper bound on labels in the full damage-number mode; it also sizes the initial list and
     * text capacity.
     */
    public static final int LABEL_CAP = 48;
    /**
     * Only an initial capacity; the live corpse limit comes from the effects setting (4, 8 or 16).
     */
    public static final int CORPSE_CAP = 16;

    /**
     * Mutable so that repeated hits on one entity inside a short window merge into a single
     * growing number.
     */
    private static final class Label {
        final int id;
        Vec3 pos;
        float damage;
        int flags;
        int born;

        Label(RunNetwork.Hit hit) {
            id = hit.entity();
            pos = new Vec3(hit.x(), hit.y(), hit.z());
            damage = hit.damage();
            flags = hit.flags();
            // Age is measured as clock minus born, so a label lives exactly 14 ticks of active
            // play.
            born = clock;
        }
    }

    /**
     * expires is the clock tick at which tick discards the client-only copy.
     */
    private record Corpse(Mob mob, int expires) {}

    private static final List<Label> labels = new ArrayList<>(LABEL_CAP);
    private static final List<Corpse> corpses = new ArrayList<>(CORPSE_CAP);
    /**
     * nextEntity counts down so each corpse copy gets its own negative id; clock counts only ticks
     * of active play; lastAuraPulse and auraFlash drive the aura ring flash.
     */
    private static int nextEntity = -3_000_000, clock, lastAuraPulse, auraFlash;
    /**
     * auraSegments holds how many of the last frame's segments came from aura rings, counted
     * before field rings are added.
     */
    public static int peakLabels, peakCorpses, received, deathsSeen, auraSegments;

    /**
     * Carries each frame's extracted data from the extraction hook to the submit hook.
     */
    private static final RenderStateDataKey<Frame> FRAME =
            RenderStateDataKey.create(() -> "Wither Survivors battle feedback");
    private record Text(Vec3 pos, String text, int color, float size) {}
    private record Segment(Vec3 a, Vec3 b, int color) {}
    private record Frame(List<Text> texts, List<Segment> segments) {}

    public static void initialize() {
        LevelExtractionEvents.END_EXTRACTION.register(context -> {
            if (!TelsaroClient.hasHud()) {
                // A null frame makes the submit hook return without drawing.
                context.levelState().setData(FRAME, null);
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            RunNetwork.Hud h = TelsaroClient.hud;
            if (h.state() == Run.State.LOST.ordinal() || h.state() == Run.State.WON.ordinal()) {
                context.levelState().setData(FRAME, null);
                return;
            }
            float partial = context.deltaTracker().getGameTimeDeltaPartialTick(false);
            List<Text> text = new ArrayList<>(LABEL_CAP + 3);
            for (Label label : labels) {
                float age = clock - label.born + partial;
                // Adding the partial tick smooths the fade: fade stays 1 until age 9, then falls
                // linearly to 0 at 14; for example age 11.5 gives 0.5 and alpha 127, and labels
                // older than about 13.84 ticks are skipped.
                float fade = Math.min(1, Math.max(0, (14 - age) / 5));
                int alpha = (int) (fade * 255);
                if (alpha < 8) continue;
                // Flag bit 4 takes precedence over bit 1 when picking the colour.
                int rgb = (label.flags & 4) != 0 ? 0xffd36c : (label.flags & 1) != 0 ? 0xfff0bd : 0xffffff;
                // Distance over 7, clamped to 1..2: labels within 7 blocks keep the base size,
                // 10.5 blocks gives 1.5, and past 14 blocks growth stops; flag bit 2 adds 15%.
                float distanceScale = (float) Math.clamp(context.camera().position().distanceTo(label.pos) / 7, 1.0, 2.0);
                float size = .029f * distanceScale * ((label.flags & 2) != 0 ? 1.15f : 1);
                // Text rises 0.027 blocks per tick of age, and the shown value is rounded but
                // never below 1.
                text.add(new Text(label.pos.add(0, age * .027, 0),
                        Integer.toString(Math.max(1, Math.round(label.damage))),
                        alpha << 24 | rgb, size));
            }
            Vec3 player = mc.player.getPosition(partial);
            Vec3 bell = Vec3.atCenterOf(BellTrial.POSITION).add(0, 1.3, 0);
            // 1600 is 40 squared, so the caption shows within 40 blocks unless the bell state is
            // 4.
            if (player.distanceToSqr(bell) < 1600 && h.bellState() != 4) {
                String caption = switch (h.bellState()) {
                    case 1 -> "Bell • optional chest";
                    case 2 -> "Ambush in progress";
                    case 3 -> "Ambush survived";
                    default -> "Bell • quiet";
                };
                // Size grows with distance but is clamped; at 20 blocks it is 0.06.
                float size = (float) Math.clamp(player.distanceTo(bell) * .003, 0.03, 0.08);
                text.add(new Text(bell, caption, 0xffe8d792, size));
            }
            for (ArenaTerrain.Landmark landmark : ArenaTerrain.LANDMARKS) {
                Vec3 p = Arena.surface(landmark.x(), landmark.z(), 2.6);
                double d = player.distanceTo(p);
                // Landmark names appear only between 8 and 38 blocks away, not when standing on
                // them.
                if (d > 8 && d < 38)
                    text.add(new Text(p, landmark.name(), 0xccdecdaa, (float) Math.clamp(d * .003, .03, .09)));
            }
            List<Segment> segments = new ArrayList<>(192);
            if (h.auraRadius() > 0) {
                int rgb = h.auraEvolved() ? 0xe8d792 : 0xe9a8c6;
                // The ring is drawn more opaque while a flash is running.
                ring(segments, player, h.auraRadius(), (auraFlash > 0 ? 0xef000000 : 0xa0000000) | rgb);
                if (auraFlash > 0 && TelsaroClient.settings.effects > 0) {
                    // A second ring expands outward as auraFlash counts down from 7: with radius 5
                    // it is 1.5 on the first flash tick and 4.5 on the last.
                    double grow = h.auraRadius() * (1 - auraFlash / 10.0);
                    ring(segments, player, grow, 0x60000000 | rgb);
                }
            }
            auraSegments = segments.size();
            for (RunNetwork.Field field : WeaponEffects.fields) {
                Vec3 center = new Vec3(field.x(), field.y(), field.z());
                // Field rings show only within 32 blocks and use 40 steps with a tighter height
                // tolerance of 1.1.
                if (player.distanceToSqr(center) <= 32 * 32)
                    ring(segments, center, field.radius(), field.evolved() ? 0xc8d78cff : 0xb08ab9f0, 1.1, 40);
            }
            // Copies fix the lists for the render side while the mutable state keeps changing.
            context.levelState().setData(FRAME, new Frame(List.copyOf(text), List.copyOf(segments)));
        });

        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            Frame frame = context.levelState().getData(FRAME);
            if (frame == null) return;
            CameraRenderState camera = context.levelState().cameraRenderState;
            SubmitNodeCollector collector = context.submitNodeCollector();
            PoseStack poses = new PoseStack();
            for (Text t : frame.texts) {
                // Texts are positioned relative to the camera and rotated by its orientation so
                // they face the viewer; the negative Y scale keeps glyphs upright.
                Vec3 p = t.pos.subtract(camera.pos);
                poses.pushPose();
                poses.translate(p.x, p.y, p.z);
                poses.mulPose(camera.orientation);
                poses.scale(t.size, -t.size, t.size);
                // Shifting by half the text width centres it on its anchor.
                collector.submitText(poses, -Minecraft.getInstance().font.width(t.text) / 2f, 0,
                        Component.literal(t.text).getVisualOrderText(), true,
                        Font.DisplayMode.NORMAL, 15728880,
                        t.color, 0, 0);
                poses.popPose();
            }

            // Segments hold world coordinates, so one translation by the negative camera position
            // serves them all.
            poses.translate(-camera.pos.x, -camera.pos.y, -camera.pos.z);
            collector.submitCustomGeometry(poses, RenderTypes.linesTranslucent(), (pose, vertices) -> {
                for (Segment s : frame.segments) {
                    // The line render type takes the segment direction as its normal.
                    Vec3 n = s.b.subtract(s.a).normalize();
                    for (Vec3 p : new Vec3[]{s.a, s.b}) {
                        vertices.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                                .setColor(s.color).setNormal(pose, (float) n.x, (float) n.y, (float) n.z)
                                .setLineWidth(1.8F);
                    }
                }
            });
        });
    }

    /**
     * Default ring used for the aura: 96 steps and a 1.5 block height tolerance.
     */
    private static void ring(List<Segment> out, Vec3 center, double radius, int color) {
        ring(out, center, radius, color, 1.5, 96);
    }

    private static void ring(List<Segment> out, Vec3 center, double radius, int color,
                             double tolerance, int steps) {
        for (int i = 0; i < steps; i++) {
            // Each step spans 2π/steps radians; Arena.surface lifts points 0.065 above the ground
            // so the 0.065 is subtracted again in the height test.
            double a = i * Math.PI * 2 / steps, b = (i + 1) * Math.PI * 2 / steps;
            Vec3 p = Arena.surface(center.x + Math.cos(a) * radius,
                    center.z + Math.sin(a) * radius, 0.065);
            Vec3 q = Arena.surface(center.x + Math.cos(b) * radius,
                    center.z + Math.sin(b) * radius, 0.065);
            // Skip segments far off the center's height or hidden from it.
            if (Math.abs(p.y - 0.065 - center.y) > tolerance || Math.abs(q.y - 0.065 - center.y) > tolerance) continue;
            // Line-of-sight is tested from 0.6 above the centre to just above the ring point.
            if (!Arena.visible(center.add(0, 0.6, 0), p.add(0, 0.735, 0))) continue;
            out.add(new Segment(p, q, color));
        }
    }

    public static void receive(RunNetwork.Feedback packet) {
        // Packets are ignored outside the arena, so no labels or corpses build up there.
        if (!TelsaroClient.inArena()) return;
        Minecraft mc = Minecraft.getInstance();
        int newCorpses = 0;
        for (RunNetwork.Hit hit : packet.hits()) {
            // Non-finite or non-positive damage is dropped before it is counted or labelled.
            if (!Float.isFinite(hit.damage()) || hit.damage() <= 0) continue;
            ++received;
            addLabel(hit);
            // Only hits with flag bit 1 go on to kill handling, which is also what deathsSeen
            // counts.
            if ((hit.flags() & 1) == 0) continue;
            ++deathsSeen;
            Entity original = mc.level.getEntity(hit.entity());
            // Post-increment means a per-packet limit of 2 admits newCorpses 0 and 1; the corpse
            // cap is indexed by the effects setting, and the Wither never gets a copy.
            if (original instanceof Mob mob
                    && mob.position().distanceToSqr(mc.player.position()) < 24 * 24
                    && corpses.size() < new int[]{4, 8, 16}[TelsaroClient.settings.effects]
                    && newCorpses++ < (TelsaroClient.settings.effects == 2 ? 6 : 2)
                    && !(mob instanceof WitherBoss)) {
                Entity copy = mob.getType().create(mc.level, EntitySpawnReason.EVENT);
                if (copy instanceof Mob corpse) {
                    corpse.setId(nextEntity--);
                    corpse.snapTo(mob.position(), mob.getYRot(), mob.getXRot());
                    corpse.yBodyRot = mob.yBodyRot;
                    corpse.setYHeadRot(mob.getYHeadRot());
                    // Setting old position and rotation to the new ones keeps the first rendered
                    // frame from interpolating from elsewhere.
                    corpse.setOldPosAndRot();
                    for (EquipmentSlot slot : EquipmentSlot.values())
                        corpse.setItemSlot(slot, mob.getItemBySlot(slot).copy());
                    if (corpse.getAttribute(Attributes.SCALE) != null)
                        corpse.getAttribute(Attributes.SCALE).setBaseValue(mob.getScale());
                    // The copy is frozen, silent and shown at zero health with a hurt flash.
                    corpse.setNoAi(true);
                    corpse.setNoGravity(true);
                    corpse.setSilent(true);
                    corpse.setHealth(0);
                    corpse.hurtTime = 6;
                    mc.level.addEntity(corpse);
                    // The copy lives for 13 ticks of the clock.
                    corpses.add(new Corpse(corpse, clock + 13));
                }
            } else if (original != null && TelsaroClient.settings.effects > 0) {
                mc.level.addParticle(ParticleTypes.POOF, original.getX(), original.getY() + .5, original.getZ(),
                        0, 0.015, 0);
            }
        }
        peakLabels = Math.max(peakLabels, labels.size());
        peakCorpses = Math.max(peakCorpses, corpses.size());
    }

    /**
     * Bits 2 or 4 rank highest (2), bit 1 ranks 1, anything else 0.
     */
    private static int priority(int flags) { return (flags & 6) != 0 ? 2 : (flags & 1) != 0 ? 1 : 0; }

    /**
     * Mode 2 disables labels; mode 1 caps them at 16 and merges hits within 10 ticks, otherwise
     * the cap is 48 and the merge window 3 ticks.
     */
    private static void addLabel(RunNetwork.Hit hit) {
        int mode = TelsaroClient.settings.damageNumbers;
        if (mode == 2) return;
        int cap = mode == 1 ? 16 : LABEL_CAP;
        Label old = labels.stream()
                .filter(l -> l.id == hit.entity() && clock - l.born <= (mode == 1 ? 10 : 3))
                .findFirst().orElse(null);
        if (old != null) {
            // Merging adds damage, ORs flags and moves to the latest hit, but keeps born so the
            // label still expires on its first schedule.
            old.damage += hit.damage();
            old.flags |= hit.flags();
            old.pos = new Vec3(hit.x(), hit.y(), hit.z());
            return;
        }
        // When full the oldest label is dropped; in mode 1 the earliest lowest-priority label is
        // chosen instead, and if even that outranks the new hit the hit is discarded, so with
        // every label at priority 2 a plain hit never appears.
        if (labels.size() >= cap) {
            Label victim = labels.getFirst();
            if (mode == 1) {
                for (Label candidate : labels)
                    if (priority(candidate.flags) < priority(victim.flags))
                        victim = candidate;
                if (priority(victim.flags) > priority(hit.flags())) return;
            }
            labels.remove(victim);
        }
        labels.add(new Label(hit));
    }

    public static int labelCount() { return labels.size(); }
    public static void clearLabels() { labels.clear(); }

    public static void tick() {
        if (!TelsaroClient.hasHud()) {
            clear();
            return;
        }
        RunNetwork.Hud h = TelsaroClient.hud;
        if (h.state() == Run.State.WON.ordinal() || h.state() == Run.State.LOST.ordinal()) {
            clear();
            return;
        }
        // Other states return early and freeze the clock, so labels and corpses hold still.
        if (h.state() != Run.State.RUNNING.ordinal() && h.state() != Run.State.FINALE.ordinal()) {
            return;
        }
        ++clock;
        labels.removeIf(label -> clock - label.born >= 14);
        corpses.removeIf(corpse -> {
            // Expired or already removed copies are discarded from the level; live ones have
            // motion zeroed every tick to stay in place.
            if (clock >= corpse.expires || corpse.mob.isRemoved()) {
                corpse.mob.discard();
                return true;
            }
            corpse.mob.setDeltaMovement(Vec3.ZERO);
            return false;
        });
        // Any change in the server's pulse value restarts the 7-tick flash.
        if (h.auraPulse() != lastAuraPulse) {
            lastAuraPulse = h.auraPulse();
            auraFlash = 7;
        } else if (auraFlash > 0) {
            --auraFlash;
        }
    }

    /**
     * Discards every corpse entity from the level; clock and nextEntity are not reset.
     */
    public static void clear() {
        labels.clear();
        corpses.forEach(c -> c.mob.discard());
        corpses.clear();
        auraFlash = lastAuraPulse = 0;
    }
}
