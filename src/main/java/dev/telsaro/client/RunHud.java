/*
 * Draws the in-game run overlay each frame from the latest server snapshot in TelsaroClient.hud: a
 * health bar, an XP bar, a top status line, a diamond count, and prompts that depend on run state.
 * Client-only effect counters (hit flash, weapon pulses, shield, revival) are read from
 * TelsaroClient and WeaponEffects and layered on top. Nothing is drawn before a snapshot exists or
 * while an UpgradeScreen is open.
 */
package dev.telsaro.client;

import dev.telsaro.BellTrial;
import dev.telsaro.Run;
import dev.telsaro.RunNetwork;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** The always-on run status board (health, xp, diamonds, time) + bell + shield HUD. */
public final class RunHud {
    private static final Identifier XP_BACK = Identifier.withDefaultNamespace("hud/experience_bar_background");
    private static final Identifier XP_FILL = Identifier.withDefaultNamespace("hud/experience_bar_progress");

    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (!TelsaroClient.hasHud()) return;
        var mc = Minecraft.getInstance();
        RunNetwork.Hud h = TelsaroClient.hud;
        if (mc.gui.screen() instanceof UpgradeScreen) return;

        // Both bars are 182 px wide and centred, so x is the left edge and x + 182 the right edge.
        int w = g.guiWidth(), hh = g.guiHeight(), x = w / 2 - 91;
        int healthY = hh - 51, xpY = hh - 29;
        // The fill width is the clamped health fraction of 182 px, truncated: 15 of 20 health
        // gives 0.75 * 182 = 136.5, so 136 px.
        int hp = (int) (182 * Math.clamp(h.health() / h.maxHealth(), 0f, 1f));
        g.fill(x - 1, healthY - 1, x + 183, healthY + 6, 0xB0000000);
        g.fill(x, healthY, x + 182, healthY + 5, 0xFF452326);
        g.fill(x, healthY, x + hp, healthY + 5, TelsaroClient.hitFlash > 0 ? 0xFFFFCCCC : 0xFFBF4545);
        g.text(mc.font, "HP " + (int) Math.ceil(h.health()) + "/" + (int) h.maxHealth(), x, healthY - 11, 0xFFFFFFFF);
        String armor = "Armor " + h.armor();
        g.text(mc.font, armor, x + 182 - mc.font.width(armor), healthY - 11, 0xFFCCCCCC);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BACK, x, xpY, 182, 5);
        // The full-width progress sprite is scissored to the first xp pixels instead of being
        // drawn narrower, so it is cropped rather than squashed; a zero width skips the scissor
        // entirely.
        int xp = (int) (182 * Math.clamp(h.xp() / h.xpRequired(), 0f, 1f));
        if (xp > 0) {
            g.enableScissor(x, xpY, x + xp, xpY + 5);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, XP_FILL, x, xpY, 182, 5);
            g.disableScissor();
        }
        g.centeredText(mc.font, "Lv " + h.level() + "   " + (int) h.xp() + "/" + h.xpRequired(), w / 2, hh - 41, 0xFFAAFF55);

        // State arrives as an ordinal, so it is compared against Run.State ordinals, and both
        // sides must use the same enum order; any state that is not won, lost or fighting shows as
        // PAUSED.
        boolean fighting = h.state() == Run.State.RUNNING.ordinal() || h.state() == Run.State.FINALE.ordinal();
        var status = h.state() == Run.State.WON.ordinal() ? "VICTORY"
                : h.state() == Run.State.LOST.ordinal() ? "DEFEAT" : (fighting ? h.phase() : "PAUSED");
        String top = Run.time(h.ticks() / 20) + "  •  " + h.kills() + " kills  •  " + status;
        // With an active encounter the status line and the hints placed relative to topY all move
        // down together.
        int topY = h.encounter() ? 36 : 7;
        g.centeredText(mc.font, top, w / 2, topY, 0xFFFFFFFF);
        g.item(new ItemStack(Items.DIAMOND), w - 61, 4);
        g.text(mc.font, "+" + h.diamonds(), w - 42, 8, 0xFF77EEFF);
        if (!h.bonuses().isEmpty()) g.centeredText(mc.font, h.bonuses(), w / 2, healthY - 23, 0xFF99EEFF);
        // Pulse markers sit under hotbar slots 20 px apart, at most 9, as a 2 px strip under each
        // slot whose pulse counter is positive.
        for (int i = 0; i < Math.min(9, WeaponEffects.pulses.length); i++) {
            if (WeaponEffects.pulses[i] > 0) {
                int slotX = w / 2 - 90 + i * 20;
                g.fill(slotX, hh - 23, slotX + 18, hh - 21, 0xFFFFE8A0);
            }
        }
        // At 20 ticks per second, the jump hint shows during the first 12 seconds.
        if (fighting && h.ticks() < 240) {
            g.centeredText(mc.font, "Space: jump over ground attacks", w / 2, topY + 25, 0xFFCCCCAA);
        }
        if (fighting && h.bellState() == 1
                && mc.player.position().distanceToSqr(Vec3.atCenterOf(BellTrial.POSITION)) < 16) {
            var key = TelsaroClient.interactKey.getTranslatedKeyMessage().getString();
            g.centeredText(mc.font, key + " • Bell ambush: 25s for a chest", w / 2, topY + 38, 0xFFE8D792);
        }
        if (h.burst() >= 5 && fighting)
            g.centeredText(mc.font, h.burst() + " cleared!", w / 2, topY + 12, 0xFFFFDD77);

        if (mc.gui.screen() == null) {
            // A negative shield value hides both lines, zero means ready, and a positive value is
            // the ticks left, shown in seconds: 30 becomes "Shield 1.5s". Locale.ROOT keeps the
            // decimal point fixed.
            if (WeaponEffects.shield >= 0) {
                g.text(mc.font, WeaponEffects.shield == 0
                        ? "Shield ready" : String.format(Locale.ROOT, "Shield %.1fs", WeaponEffects.shield / 20.0), 7,
                        hh - 91, WeaponEffects.shield == 0 ? 0xFFAADDCC : 0xFFAAAAAA);
                if (WeaponEffects.revival > 0)
                    g.text(mc.font, WeaponEffects.revival == 1 ? "Revival ready" : "Revival spent",
                            7, hh - 80, 0xFFE8D792);
            }
            String key = TelsaroClient.pauseKey.getTranslatedKeyMessage().getString();
            g.text(mc.font,
                    key + " • " + (fighting ? "Build / pause" : "Open menu"), 7, hh - 12, 0xFFBBBBBB);
        }
        if (h.debug()) g.text(mc.font, "DEBUG • " + h.enemies() + " mobs", 7, 7, 0xFFFFCC66);

        if (TelsaroClient.hitFlash > 0) {
            // The flash counter scales into the alpha byte, so a counter of 12 gives alpha 120 on
            // a red tint.
            int alpha = (TelsaroClient.hitFlash * 10) << 24, tint = 0x00B02020 | alpha;
            double angle = Math.toRadians(h.hurtAngle() - mc.player.getYRot());
            // The damage number sits on an ellipse 46 px wide and 30 px tall around the screen
            // centre, pointing toward the hit relative to the player's yaw: 0° puts it 30 px above
            // centre, and 90° puts it 46 px left.
            int hx = w / 2 - (int) (Math.sin(angle) * 46), hy = hh / 2 - (int) (Math.cos(angle) * 30);
            if (h.hurtAmount() > 0)
                g.centeredText(mc.font, "-" + Math.max(1, Math.round(h.hurtAmount())), hx, hy, 0xFFFF7777);
            // Four 3 px strips tint the screen edges.
            g.fill(0, 0, 3, hh, tint);
            g.fill(w - 3, 0, w, hh, tint);
            g.fill(0, 0, w, 3, tint);
            g.fill(0, hh - 3, w, hh, tint);
        }
    }
}
