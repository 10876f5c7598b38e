/*
 * Builds the game's chest-style screens and turns clicks on them into game actions. Each screen
 * method gathers Card records (slot, display stack, optional action) and passes them to show,
 * which fills a 54-slot container with glass filler, lays the card stacks over it and opens a
 * ChoiceMenu. ChoiceMenu keeps only the cards that have actions, accepts one left or right click
 * per opened menu, and defers that action through the game manager. The deferred action runs only
 * if the player still has that same menu open and is still the registered online player. Most
 * actions open another screen here or call into GameManager or Run, so screens chain into one
 * another.
 */
package dev.telsaro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** All player-facing menus. */
public final class Menus {
    /**
     * Static helpers only; never instantiated.
     */
    private Menus() {}

    /**
     * Passes false, the flag other screens set from whether the weapon is evolved, so this always
     * gives the plain, unevolved icon.
     */
    public static Item icon(Content.Weapon w) { return WeaponVisuals.icon(w, false); }

    /**
     * The switch expression has no default, so every Stat constant needs a case here or the code
     * does not compile.
     */
    public static Item icon(Content.Stat stat) {
        return switch (stat) {
            case DAMAGE -> Items.IRON_SWORD;
            case SPEED -> Items.LEATHER_BOOTS;
            case ARMOR -> Items.IRON_CHESTPLATE;
            case REGEN -> Items.GOLDEN_APPLE;
            case HASTE -> Items.CLOCK;
            case AMOUNT -> Items.ARROW;
            case AREA -> Items.FIREWORK_STAR;
            case MAGNET -> Items.HOPPER;
            case HEALTH -> Items.GLISTERING_MELON_SLICE;
            case DURATION -> Items.REDSTONE;
        };
    }

    /**
     * WEAPON and STAT upgrades store an ordinal in index() and resolve it through values(); an
     * index outside the enum throws ArrayIndexOutOfBoundsException. The other kinds use fixed
     * items.
     */
    public static Item icon(Build.Upgrade u) {
        return switch (u.kind()) {
            case WEAPON -> icon(Content.Weapon.values()[u.index()]);
            case STAT -> icon(Content.Stat.values()[u.index()]);
            case HEAL -> Items.GOLDEN_APPLE;
            case DIAMONDS -> Items.DIAMOND;
            case BOOST -> Items.CLOCK;
        };
    }

    /**
     * Custom names and lore render italic by default, so both are forced upright; the title is
     * gold, and each lore argument may expand to several gray lines after wrapping at 46
     * characters.
     */
    public static ItemStack item(Item item, String title, String... lore) {
        ItemStack stack = new ItemStack(item);
        // Only this item gets its model replaced with the namespaced one; every other item keeps
        // its vanilla model.
        if (item == Items.SPORE_BLOSSOM)
            stack.set(DataComponents.ITEM_MODEL, Identifier.parse("telsaro:spore_blossom"));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(title)
                .withStyle(ChatFormatting.GOLD)
                .withStyle(s -> s.withItalic(false)));
        List<Component> lines = new ArrayList<>();
        // Lore arguments are wrapped one by one, so a line break always falls between two
        // arguments even when both are short.
        for (String line : lore)
            for (String wrapped : wrap(line, 46))
                lines.add(Component.literal(wrapped).withStyle(ChatFormatting.GRAY)
                        .withStyle(s -> s.withItalic(false)));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    /**
     * Greedy word wrap on single spaces: a word that would push the line past the limit first
     * flushes the line and then starts a new one. For example, with limit 46, a 40-character line
     * followed by a 7-word character gives 47 > 46, so the 40 characters become one line and the
     * word begins the next. A word longer than the limit is never split.
     */
    private static List<String> wrap(String line, int limit) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : line.split(" ")) {
            if (current.length() + word.length() > limit) { lines.add(current.toString()); current.setLength(0); }
            if (!current.isEmpty()) current.append(' ');
            current.append(word);
        }
        // The last partial line is always added, so an empty input string still yields one empty
        // line.
        lines.add(current.toString());
        return lines;
    }

    /**
     * A 54-slot container matches the six-row chest layout. Slots 0–8 and 45–53 form a black
     * border, and 9–44 get gray panes. Named " " so hovering filler shows no real title. Cards are
     * placed after the filler, so they replace it. If two cards share a slot, the later one wins
     * both here and in ChoiceMenu's action map.
     */
    public static void show(ServerPlayer player, String title, List<Card> cards) {
        SimpleContainer content = new SimpleContainer(54);
        for (int i = 0; i < 54; i++)
            content.setItem(i, item(Items.STAINED_GLASS_PANE.pick(i >= 9 && i < 45 ? DyeColor.GRAY : DyeColor.BLACK), " "));
        for (Card card : cards) content.setItem(card.slot, card.icon);
        // The provider closure captures this container and card list, so the menu built when the
        // screen opens shows exactly these stacks.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChoiceMenu(id, inv, content, cards), Component.literal(title)));
    }

    /**
     * Character selection screen. The four fixed slots are indexed by hero ordinal, so a fifth
     * Hero constant would overflow the array. The info card at slot 4 has no action; Shop,
     * Collection and Back are the other clickable cards.
     */
    public static void heroes(GameManager manager, ServerPlayer player) {
        List<Card> cards = new ArrayList<>();
        int[] slots = {19, 21, 23, 25};
        for (Content.Hero h : Content.Hero.values())
            cards.add(new Card(slots[h.ordinal()], item(icon(h.weapon), h.title, h.description, h.bonus,
                    "Starting weapon: " + h.weapon.title, h.weapon.description, "Click to start a run"), () -> manager.start(player, h)));
        // Integer division gives whole minutes: 480 seconds shows 8, and 450 would show 7.
        cards.add(new Card(4, item(Items.CLOCK, "Wither Survivors",
                "Survive " + (manager.config.durationSeconds / 60) + " minutes to face the Wither.",
                "WASD — move. Mouse — aim. E — inventory.",
                "Three weapons. Five enchantments. Automatic attacks.",
                "Weapon V + matching enchantment I + chest = evolution."), null));
        cards.add(new Card(49, item(Items.DIAMOND, "Shop", "Permanent upgrades"), () -> shop(manager, player)));
        cards.add(new Card(51, item(Items.ITEM_FRAME, "Collection", "Discoveries and personal records"),
                () -> collection(manager, player, () -> heroes(manager, player))));
        cards.add(new Card(47, item(Items.OAK_DOOR, "Back", "Return to your world"), player::closeContainer));
        show(player, "Wither Survivors • choose a character", cards);
    }

    /**
     * Total value of a permanent stat is permanentStep × rank. Armor and amount are truncated to
     * whole numbers, regen and magnet show two decimals with units, and everything else is a
     * percentage. For example, step 0.05 at rank 3 gives 0.15 and prints "+15.0%". Locale.ROOT
     * keeps the decimal point a dot whatever the server locale.
     */
    public static String permanentValue(Content.Stat stat, int rank) {
        double value = stat.permanentStep * rank;
        return switch (stat) {
            case ARMOR, AMOUNT -> "+" + (int) value;
            case REGEN -> String.format(Locale.ROOT, "+%.2f HP/s", value);
            case MAGNET -> String.format(Locale.ROOT, "+%.2f blocks", value);
            default -> String.format(Locale.ROOT, "+%.1f%%", value * 100);
        };
    }

    /**
     * Does nothing when manager.owns(player) is true. Otherwise it reads the profile; an
     * IOException from that read or later goes to manager.profileError instead of opening a
     * screen. Each stat gets a buy card at 10 + ordinal and a refund card at 28 + ordinal. With
     * ten stats, that is slots 10–19 and 28–37.
     */
    public static void shop(GameManager manager, ServerPlayer player) {
        if (manager.owns(player)) return;
        try {
            ProfileStore.Profile profile = manager.profile(player);
            List<Card> cards = new ArrayList<>();
            for (Content.Stat stat : Content.Stat.values()) {
                int rank = profile.rank(stat);
                int price = stat.price(rank);
                // A stat is maxed once its rank reaches permanentCap; maxed cards show no price
                // and get no action.
                boolean max = rank >= stat.permanentCap();
                String effect = max ? "Max • " + permanentValue(stat, rank)
                        : permanentValue(stat, rank) + " → " + permanentValue(stat, rank + 1);
                // Health and duration replace the permanentValue text with a flat 10% per rank.
                // For example, rank 2 reads "Max HP +20% → +30%".
                if (stat == Content.Stat.HEALTH || stat == Content.Stat.DURATION)
                    effect = (stat == Content.Stat.HEALTH ? "Max HP " : "Duration ") + "+" + rank * 10 + "%"
                            + (max ? " • Max" : " → +" + (rank + 1) * 10 + "%");
                cards.add(new Card(10 + stat.ordinal(), item(icon(stat), stat.title + " " + rank + "/" + stat.permanentCap(),
                        effect, max ? "Fully purchased" : "Cost: " + price + " diamonds",
                        max ? "Permanent bonus for all characters"
                                : profile.diamonds < price ? "Need " + (price - profile.diamonds) + " more diamonds"
                                : "Buy • permanent for all characters",
                        "Adds to run upgrades; does not unlock evolutions."),
                        !max && profile.diamonds >= price ? () -> manager.buy(player, stat, rank) : null));
                // The refund label shows price(rank − 1), the cost of the rank being returned. At
                // rank 3, for example, it shows price(2). At rank 0 there is nothing to return, so
                // there is no action.
                cards.add(new Card(28 + stat.ordinal(), item(Items.IRON_NUGGET,
                        rank == 0 ? "Nothing to refund" : "Refund +" + stat.price(rank - 1),
                        "Returns the last rank at full cost.", "Remaining rank: " + Math.max(0, rank - 1)),
                        rank == 0 ? null : () -> manager.refund(player, stat, rank)));
            }
            // Players with an entry in testProfiles see their balance labelled as a test wallet.
            cards.add(new Card(4, item(Items.DIAMOND,
                    (manager.testProfiles.containsKey(player.getUUID()) ? "TEST WALLET • " : "Diamonds • ") + profile.diamonds,
                    "Find up to " + manager.config.lootDiamondLimit + " diamonds per run in loot.",
                    "Survive the waves for a " + manager.config.clearDiamonds + "-diamond bonus.",
                    "Collected diamonds are kept after defeat.", "Refund any rank at full cost before a run."), null));
            cards.add(new Card(47, item(Items.OAK_DOOR, "Close"), player::closeContainer));
            cards.add(new Card(49, item(Items.DYE.lime(), "Play", "Choose your character"), () -> heroes(manager, player)));
            show(player, "Wither Survivors • permanent upgrades", cards);
        } catch (IOException e) { manager.profileError(player, e); }
    }

    /**
     * Level-up screen. Choices go into three fixed slots, so more than three choices would
     * overflow the slot array. The reroll card is clickable only while rerolls remain, and the
     * stats card takes slot 49.
     */
    public static void upgrades(Run run) {
        List<Card> cards = new ArrayList<>();
        int[] slots = {20, 22, 24};
        for (int i = 0; i < run.choices.size(); i++) {
            // Copies the loop index into a per-iteration variable so the lambda can capture it;
            // the loop variable itself is not effectively final.
            int selected = i;
            Build.Upgrade u = run.choices.get(i);
            List<String> preview = new ArrayList<>(u.preview(run.build));
            // The preview is copied into a new ArrayList first, so addFirst changes only this
            // copy.
            if (u.kind() == Build.Kind.DIAMONDS) preview.addFirst("+" + run.manager.config.upgradeDiamonds + " diamonds");
            cards.add(new Card(slots[i], item(icon(u), u.title(run.build), preview.toArray(String[]::new)),
                    () -> run.choose(selected)));
        }
        cards.add(new Card(4, item(Items.EXPERIENCE_BOTTLE, "Level " + run.build.level,
                "Combat is paused. Choose one upgrade.", "Esc closes this window; G reopens the same choices."), null));
        cards.add(new Card(45, item(Items.SUNFLOWER, run.rerolls > 0 ? "Reroll • 1 left" : "Reroll used",
                "One free reroll per run. Redraw all cards.", "Repeats are possible. No diamonds spent."), run.rerolls > 0 ? run::reroll : null));
        cards.add(statsCard(run));
        show(run.player, "Level up • choose an upgrade", cards);
    }

    /**
     * Only displays a reward the Run has already settled: chestEvolution, chestGifts, chestBefore
     * (the build before the reward), chestHealing, chestCurrency and chestGranted. Continue is the
     * only clickable card.
     */
    public static void chest(Run run) {
        List<Card> cards = new ArrayList<>();
        boolean evolved = run.chestEvolution != null;
        cards.add(new Card(4, item(evolved ? Items.NETHER_STAR : Items.CHEST,
                evolved ? "Evolution" : "Upgrade",
                run.chestGranted ? "Reward secured" : "Reward pending — could not save diamonds"), null));
        Item rewardIcon; String rewardName; List<String> lines = new ArrayList<>();
        if (evolved) {
            Content.Weapon w = run.chestEvolution;
            rewardIcon = WeaponVisuals.icon(w, true); rewardName = w.evolution;
            cards.add(new Card(10, item(WeaponVisuals.icon(w, false), w.title + " V", "Evolves into " + w.evolution), null));
            lines.add(w.title + " V → Evolved"); lines.add(w.evolvedDescription);
            // Matches the exact discovery message text stored on the run to tell whether this
            // evolution is new.
            if (run.discoveries.contains("New evolution discovered: " + w.evolution))
                lines.add("New discovery — saved in Collection");
        } else {
            // Only the first gift is shown; an empty gift list would make getFirst throw
            // NoSuchElementException.
            Build.Upgrade gift = run.chestGifts.getFirst(); rewardIcon = icon(gift);
            rewardName = switch (gift.kind()) {
                case WEAPON -> Content.Weapon.values()[gift.index()].title;
                case STAT -> Content.Stat.values()[gift.index()].title;
                default -> gift.title(run.chestBefore);
            };
            if (gift.kind() == Build.Kind.WEAPON || gift.kind() == Build.Kind.STAT) {
                // Ranks come from the pre-reward snapshot; a weapon not yet owned counts as rank
                // 0.
                int rank = gift.kind() == Build.Kind.WEAPON
                        ? run.chestBefore.weapons.getOrDefault(Content.Weapon.values()[gift.index()], 0)
                        : run.chestBefore.rank(Content.Stat.values()[gift.index()]);
                lines.add("Rank " + Build.roman(rank) + " → " + Build.roman(rank + 1));
            } else lines.add(gift.kind() == Build.Kind.BOOST ? "Temporary bonus • 15 seconds" : "Extra currency");
            // Keeps only "label: before → after" preview lines whose values actually change, and
            // skips slot-count lines. For example, "Damage: 10 → 12" splits into "10" and "12";
            // after stripping everything but digits and dots, "12" differs from "10", so the line
            // is kept.
            for (String preview : gift.preview(run.chestBefore))
                if (preview.contains(": ") && preview.contains(" → ")
                        && !preview.contains("slots:")) {
                    String[] values = preview.substring(preview.indexOf(": ") + 2).split(" → ");
                    if (values.length == 2 && !values[0].equals(values[1].replaceAll("[^0-9.]", "")))
                        lines.add(preview);
                }
            // The rank or kind line is always added first, so a size of 1 means no preview line
            // survived the filter; the description fills the gap.
            if (lines.size() == 1) lines.add(gift.description());
        }
        ItemStack reward = item(rewardIcon, rewardName, lines.toArray(String[]::new));
        // The glint marks evolved rewards, as in the collection screen.
        if (evolved) reward.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        cards.add(new Card(13, reward, null));
        // Shows health before the chest next to current health, so the gap reflects the healing
        // after any clamp at maximum.
        cards.add(new Card(31, item(Items.APPLE, "+" + run.chestHealing + " HP",
                String.format(Locale.ROOT, "Health: %.0f → %.0f / %.0f", run.chestBefore.health, run.build.health, run.build.maxHealth()),
                "Healing stops at maximum health."), null));
        // The status line checks a zero amount first, then debug runs, then whether the diamonds
        // were saved.
        cards.add(new Card(33, item(Items.DIAMOND, "+" + run.chestCurrency + (run.chestCurrency == 1 ? " diamond" : " diamonds"),
                run.chestCurrency == 0 ? "Run loot limit reached"
                : run.debugUsed ? "Test currency" : run.chestGranted ? "Saved to your wallet" : "Waiting to save"), null));
        // Always clickable. The label switches to a retry when the grant has not been saved, and
        // continueChest handles either case.
        cards.add(new Card(22, item(Items.DYE.lime(), run.chestGranted ? "Continue" : "Retry saving reward",
                "This reward is fixed; reopening never rerolls."), run::continueChest));
        cards.add(statsCard(run));
        show(run.player, "Elite chest • reward", cards);
    }

    /**
     * Confirmation screen. Slot 13 only explains, slot 20 starts the bell event and slot 24
     * resumes the run.
     */
    public static void bell(Run run) {
        show(run.player, "Wither Survivors • bell ambush", List.of(
                new Card(13, item(Items.BELL, "Ring the bell?",
                        "Survive the ambush — earn a chest.",
                        "25 seconds of extra zombies, spiders and armored elites.",
                        "You can move anywhere. Normal waves continue.",
                        "The chest appears here. Ready evolutions use the usual recipe.",
                        "One attempt per run. Combat is paused until you choose."), null),
                new Card(20, item(Items.BELL, "Ring the bell"), run.bell::start),
                new Card(24, item(Items.OAK_DOOR, "Leave it quiet"), run::resume)));
    }

    /**
     * Reads the profile straight from manager.profiles; a read failure goes to profileError. The
     * caller supplies back, so this screen can return to the hero menu or to a run's menu.
     */
    public static void collection(GameManager manager, ServerPlayer player, Runnable back) {
        try {
            ProfileStore.Profile p = manager.profiles.read(player.getUUID());
            List<Card> cards = new ArrayList<>();
            for (Content.Weapon w : Content.Weapon.values()) {
                // Discovered evolutions are stored by weapon constant name, so renaming a constant
                // hides its saved discovery.
                boolean found = p.evolutions.contains(w.name());
                ItemStack icon = item(WeaponVisuals.icon(w, found), found ? w.evolution : w.title,
                        found ? "Discovered" : "Evolution not yet discovered",
                        found ? w.title + " V + " + w.partner().title + " I + chest" : "Evolve this weapon to save its recipe here.",
                        found ? w.evolvedDescription : "Recipes are also shown on upgrade cards.");
                if (found) icon.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                cards.add(new Card(10 + w.ordinal(), icon, null));
            }
            // Hero clears are also keyed by constant name; cards sit at 28 + ordinal.
            for (Content.Hero hero : Content.Hero.values())
                cards.add(new Card(28 + hero.ordinal(), item(icon(hero.weapon), hero.title,
                        p.clears.contains(hero.name()) ? "Waves cleared" : "Survive all eight minutes"), null));
            cards.add(new Card(4, item(Items.ITEM_FRAME, "Collection",
                    "Evolutions: " + p.evolutions.size() + "/" + Content.Weapon.values().length,
                    "Survivors: " + p.clears.size() + "/" + Content.Hero.values().length,
                    "Best kills: " + p.bestKills, "Wither survival: " + Run.time(p.bestWitherTicks / 20),
                    "Saved in this world. Debug runs do not count."), null));
            cards.add(new Card(49, item(Items.ARROW, "Back"), back));
            show(player, "Wither Survivors • collection", cards);
        } catch (IOException e) { manager.profileError(player, e); }
    }

    /**
     * Pause screen. Weapons fill slots from 10 and stats from 28, in the iteration order of the
     * build's maps. Resume, End run (which opens the shop via the manager), Battle report and the
     * stats card are the other cards.
     */
    public static void pause(Run run) {
        List<Card> cards = new ArrayList<>();
        cards.add(new Card(20, item(Items.DYE.lime(), "Resume", "Return to combat"), run::resume));
        cards.add(new Card(24, item(Items.BARRIER, "End run", "Keep collected diamonds and return to the shop"),
                () -> run.manager.shop(run.player)));
        cards.add(statsCard(run));
        int slot = 10;
        for (Content.Weapon w : run.build.weapons.keySet()) {
            cards.add(new Card(slot++, item(WeaponVisuals.icon(w, run.build.evolved.contains(w)),
                    run.weaponName(w), run.build.evolved.contains(w) ? w.evolvedDescription : w.description,
                    "Evolution: weapon V + " + w.partner().title + " I + chest"), null));
        }
        slot = 28;
        for (Content.Stat s : run.build.stats.keySet())
            cards.add(new Card(slot++, item(icon(s), s.title + " " + Build.roman(run.build.rank(s)), s.description,
                    run.build.active(s) ? "Active" : "Inactive — needs a compatible weapon"), null));
        cards.add(new Card(40, item(Items.SPYGLASS, "Battle report", "Weapon damage, kills and incoming damage"),
                () -> report(run)));
        cards.add(new Card(42, item(Items.ANVIL, "Permanent bonuses", permanentLines(run.build).toArray(String[]::new)), null));
        show(run.player, "Wither Survivors • paused", cards);
    }

    /**
     * Final screen. The title and icon come from won first, then wavesSurvived, then defeat. All
     * times are tick counts divided by 20.
     */
    public static void result(Run run, boolean won) {
        ServerPlayer player = run.player;
        String s;
        if (won) s = "Wither defeated • victory";
        else if (run.wavesSurvived) s = "Waves survived • Wither challenge";
        else s = "Defeated • run over";
        show(player, s, List.of(
                new Card(13, item(won ? Items.NETHER_STAR : run.wavesSurvived ? Items.WITHER_ROSE : Items.WITHER_ROSE, won ? "The Wither is defeated!" : run.wavesSurvived ? "Waves survived" : "You fell in battle",
                        "Character: " + run.build.hero.title, "Time: " + Run.time(run.ticks / 20),
                        "Kills: " + run.build.kills, "Level: " + run.build.level,
                        "Evolutions: " + run.build.evolved.size(),
                        "Bosses defeated: " + run.bosses.defeated,
                        "Supply pots broken: " + run.supplies.broken,
                        "Diamonds earned: " + run.diamondsEarned,
                        "Wither: " + Run.time(run.bossTicks / 20) + " • damage " + (int) run.bossDamage,
                        "Last hit: " + run.lastDamageSource,
                        run.debugUsed ? "DEBUG RUN • test rewards: " + run.testDiamonds : "All collected diamonds are saved."), null),
                new Card(40, item(Items.SPYGLASS, "Battle report", "Inspect this run's combat statistics"), () -> report(run)),
                new Card(42, item(Items.ITEM_FRAME, "Collection",
                        run.discoveries.isEmpty() ? new String[] { run.debugUsed ? "Debug run • records are not saved"
                                : "Discover evolutions and set personal records." } : run.discoveries.toArray(String[]::new)),
                        () -> collection(run.manager, run.player, run::openMenu)),
                new Card(27, item(Items.CLOCK, "Play again", "Start again as " + run.build.hero.title),
                        () -> { Content.Hero hero = run.build.hero; run.manager.leave(run.player); run.manager.start(run.player, hero); }),
                new Card(29, item(Items.TOTEM_OF_UNDYING, "New run", "Choose a character"), () -> run.manager.restart(run.player)),
                new Card(31, item(Items.DIAMOND, "Shop", "Spend saved diamonds"), () -> run.manager.shop(run.player)),
                new Card(33, item(Items.OAK_DOOR, "Return", "To your original world"), () -> run.manager.leave(run.player))));
    }

    /**
     * Lists only stats with a rank above zero, in the permanent map's iteration order. A
     * placeholder appears when none qualify, and the closing note is always appended.
     */
    public static List<String> permanentLines(Build build) {
        List<String> lines = new ArrayList<>();
        build.permanent.forEach((s, rank) -> { if (rank > 0) lines.add(s.title + " " + permanentValue(s, rank)); });
        if (lines.isEmpty()) lines.add("No permanent upgrades yet.");
        lines.add("Run items and evolution keys are found during each run.");
        return lines;
    }

    /**
     * Battle report with one card per weapon record, starting at slot 10. Back reopens the run's
     * current menu.
     */
    public static void report(Run run) {
        List<Card> cards = new ArrayList<>();
        int slot = 10;
        for (var entry : run.metrics.weapons.entrySet()) {
            RunMetrics.WeaponRecord r = entry.getValue();
            // The shield gets relic counters (blocks and revivals) instead of damage figures.
            if (entry.getKey() == Content.Weapon.SHIELD) {
                cards.add(new Card(slot++, item(WeaponVisuals.icon(Content.Weapon.SHIELD, run.build.evolved.contains(Content.Weapon.SHIELD)),
                        run.weaponName(Content.Weapon.SHIELD), "Hits blocked: " + run.combat.relics.blocks,
                        "Revivals used: " + run.combat.relics.revivals, "Defensive weapon — no direct damage"), null));
                continue;
            }
            cards.add(new Card(slot++, item(WeaponVisuals.icon(entry.getKey(), run.build.evolved.contains(entry.getKey())),
                    entry.getKey().title, String.format(Locale.ROOT, "Damage %.0f • kills %d", r.damage, r.kills),
                    String.format(Locale.ROOT, "DPS %.1f • hits %d", r.damage * 20 / Math.max(1, r.ticks), r.hits),
                    "DPS = effective damage / time equipped"), null));
        }
        List<String> summary = new ArrayList<>();
        summary.add("Best clearing streak: " + run.metrics.bestBurst + " kills");
        // Converts the total ticks between level-ups into an average in seconds, or 0 before any
        // level-up. For example, 2400 ticks over 4 level-ups gives 30.0.
        summary.add(String.format(Locale.ROOT, "Average level interval: %.1f seconds",
                run.metrics.levelUps == 0 ? 0 : run.metrics.levelGapTotal / (20.0 * run.metrics.levelUps)));
        run.metrics.incoming.forEach((source, r) -> summary.add(String.format(Locale.ROOT, "%s: %.0f HP / %d hits", source, r.damage, r.hits)));
        if (run.metrics.incoming.isEmpty()) summary.add("No damage taken");
        cards.add(new Card(31, item(Items.PAPER, "Run measurements", summary.toArray(String[]::new)), null));
        // Extra metric lines appear only on runs with debug enabled.
        if (run.debugEnabled) cards.add(new Card(40, item(Items.COMPARATOR,
                "Debug measurements", run.metrics.report().toArray(String[]::new)), null));
        cards.add(new Card(49, item(Items.ARROW, "Back"), run::openMenu));
        show(run.player, "Wither Survivors • battle report", cards);
    }

    /**
     * Always placed at slot 49 with no action, so screens that add it leave 49 free for nothing
     * else.
     */
    public static Card statsCard(Run r) {
        Build b = r.build;
        return new Card(49, item(Items.BOOK, "Stats • " + b.hero.title,
                String.format(Locale.ROOT, "Health %.0f/%.0f · armor %.0f", b.health, b.maxHealth(), b.armor()),
                String.format(Locale.ROOT, "Damage ×%.2f · movement ×%.2f", b.damage(), b.speed()),
                String.format(Locale.ROOT, "Recovery %.2f HP/s · attack speed ×%.2f", b.regen(), b.haste()),
                String.format(Locale.ROOT, "Projectiles %d · attack area ×%.2f", b.amount(), b.area()),
                String.format(Locale.ROOT, "Effect duration ×%.2f · enchantments %d/5", b.duration(), b.enchantmentCount()),
                String.format(Locale.ROOT, "XP pickup radius %.1f blocks", b.magnet())), null);
    }

    /**
     * A null action makes the card display-only; ChoiceMenu registers only non-null actions.
     */
    public record Card(int slot, ItemStack icon, Runnable action) {}

    /**
     * A read-only chest menu whose slots act as buttons; no item can be taken from or moved within
     * it.
     */
    public static final class ChoiceMenu extends ChestMenu {
        private final Map<Integer, Runnable> actions = new HashMap<>();
        private boolean consumed;
        ChoiceMenu(int id, Inventory inventory, SimpleContainer content, List<Card> cards) {
            // GENERIC_9x6 with six rows matches the 54-slot container that show builds.
            super(MenuType.GENERIC_9x6, id, inventory, content, 6);
            cards.forEach(c -> { if (c.action != null) actions.put(c.slot, c.action); });
        }

        /**
         * Never calls super.clicked, so no stack moves. A left or right plain click on an action
         * slot sets consumed, which ignores every later click in this menu instance, even if the
         * deferred check skips the action. The action runs later through the manager's defer, and
         * only if the player's open menu is still this one and the player list still maps their
         * UUID to this same player object. Every click ends with a full-state broadcast so the
         * client's view matches the untouched server contents.
         */
        @Override
        public void clicked(int slot, int button, ContainerInput type, Player player) {
            if (!consumed && type == ContainerInput.PICKUP && (button == 0 || button == 1)
                    && actions.containsKey(slot)) {
                consumed = true;
                if (player instanceof ServerPlayer sp)
                    Telsaro.manager(sp.level().getServer()).defer(() -> {
                        if (sp.containerMenu != this
                                || sp.level().getServer().getPlayerList().getPlayer(sp.getUUID()) != sp) return;
                        actions.get(slot).run();
                    });
            }
            broadcastFullState();
        }
        /**
         * Shift-click moves nothing.
         */
        @Override public ItemStack quickMoveStack(Player p, int index) { return ItemStack.EMPTY; }
        /**
         * Always valid, so the server never closes it on its own; stale menus are handled by the
         * check inside the deferred action.
         */
        @Override public boolean stillValid(Player p) { return true; }
    }
}
