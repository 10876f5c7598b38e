/*
 * Tests the return ticket that PlayerSnapshot keeps per player in the world's telsaro-return
 * folder. capture and save record position, rotation, game mode, inventory, selected slot, health
 * and base speed, and recover puts them back. scramble imitates a run so that a restore has
 * something to undo. A good ticket is applied and deleted, while a broken one leaves the player
 * untouched, keeps the file as it was and prints a notice. The game runs in vanilla mode, once for
 * the whole class.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class PlayerSnapshotTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(dir, true, "World");
    }

    private static Path ticket(ServerPlayer p) {
        // The ticket is the player's UUID with .json inside telsaro-return under the world root.
        return p.level().getServer().getWorldPath(LevelResource.ROOT).resolve("telsaro-return/" + p.getUUID() + ".json");
    }

    /** Moves the player into the arena in adventure mode with an emptied inventory, as a run does. */
    private static void scramble(ServerPlayer p) {
        p.teleportTo(p.level().getServer().getLevel(Arena.KEY), 3, 64, 3, Set.of(), 0, 0, true);
        p.setGameMode(GameType.ADVENTURE);
        p.getInventory().clearContent();
        p.getInventory().setSelectedSlot(0);
        p.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        p.setHealth(20);
    }

    @Test
    void aSavedTicketRestoresThePlayerAndIsThenRemoved() throws Exception {
        ServerPlayer p = host.player();
        // recover reports success when there is no ticket, since there is nothing to restore.
        assertTrue(PlayerSnapshot.recover(p), "no ticket, nothing to do");
        p.setGameMode(GameType.CREATIVE);
        p.teleportTo(p.level().getServer().overworld(), 10.5, 70, -3.5, Set.of(), 90, 10, true);
        ItemStack bow = new ItemStack(Items.BOW);
        bow.set(DataComponents.CUSTOM_NAME, Component.literal("Old Bow"));
        p.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        p.getInventory().setItem(7, bow);
        p.getInventory().setSelectedSlot(7);
        p.setHealth(12);
        // Read before scramble sets the base speed to 0, so recovery can be compared against it.
        double speed = p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue();
        PlayerSnapshot.capture(p).save(p);
        scramble(p);
        assertTrue(PlayerSnapshot.recover(p));
        assertEquals(p.level().getServer().overworld(), p.level());
        assertEquals(new Vec3(10.5, 70, -3.5), p.position());
        assertEquals(90, p.getYRot());
        assertEquals(GameType.CREATIVE, p.gameMode());
        assertEquals(5, p.getInventory().getItem(0).getCount());
        // The custom name proves that item components survive the round trip, not just item and
        // count.
        assertEquals("Old Bow", p.getInventory().getItem(7).getHoverName().getString());
        assertEquals(7, p.getInventory().getSelectedSlot());
        assertEquals(12, p.getHealth());
        assertEquals(speed, p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue());
        // A successful restore deletes the ticket, so a later recover finds nothing to apply.
        assertFalse(Files.exists(ticket(p)), "a restored ticket is deleted");
    }

    @Test
    void aBrokenTicketIsKeptAndReported() throws Exception {
        ServerPlayer p = host.player();
        p.getInventory().setItem(3, new ItemStack(Items.APPLE, 2));
        PlayerSnapshot.capture(p).save(p);
        String good = Files.readString(ticket(p));
        // Drops an empty object from the end of a JSON array, which gives a ticket with one list
        // entry too few.
        String shorter = good.replace(",{}],", "],");
        scramble(p);
        // Four broken forms: unparseable text, JSON null, a short list and an unknown item id.
        for (String bad : new String[]{"{ torn", "null", shorter, good.replace("minecraft:apple", "minecraft:nothing")}) {
            Files.writeString(ticket(p), bad);
            int seen = host.seen.size();
            assertFalse(PlayerSnapshot.recover(p), bad);
            assertEquals(bad, Files.readString(ticket(p)), "the recovery file is preserved");
            assertTrue(host.seen.subList(seen, host.seen.size()).toString().contains("file is preserved"));
            // Adventure mode and the empty slot 3 show that the failed recover applied none of the
            // ticket.
            assertEquals(GameType.ADVENTURE, p.gameMode(), "nothing is half restored");
            assertTrue(p.getInventory().getItem(3).isEmpty());
        }
        Files.writeString(ticket(p), good);
        assertTrue(PlayerSnapshot.recover(p));
        // Once the good text is back, the same player recovers fully and slot 3 holds 2 apples
        // again.
        assertEquals(2, p.getInventory().getItem(3).getCount());
    }
}
