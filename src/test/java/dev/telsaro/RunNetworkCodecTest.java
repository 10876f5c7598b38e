/*
 * Each network payload record is encoded with its StreamCodec, decoded from a copy of the bytes,
 * and compared with the original. The round trip also checks that decoding reads every byte the
 * encoder wrote. A second test pushes lists and strings just past their caps and expects the
 * decoders to throw, while a list exactly at a cap still passes.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import dev.telsaro.RunNetwork.*;
import java.util.*;
import java.util.stream.IntStream;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.*;

class RunNetworkCodecTest {
    /**
     * Decoding from a fresh buffer built from the written bytes keeps writer and reader state
     * apart. If a decoder reads fewer fields than were encoded, the trailing bytes fail the
     * readableBytes check even when equality happens to hold.
     */
    private static <T> T trip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, value);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        T back = codec.decode(in);
        assertEquals(0, in.readableBytes(), "every written byte is read");
        return back;
    }

    /**
     * Each Hit varies with its index so the list has no duplicates, and the last argument cycles
     * through 0 to 7. For example, i = 3 gives Hit(3000, 3, -3, 0.5, 3.25f, 3).
     */
    private static List<Hit> hits(int n) {
        return IntStream.range(0, n).mapToObj(i -> new Hit(i * 1000, i, -i, 0.5, i + 0.25f, i % 8)).toList();
    }

    @Test
    void everyPayloadSurvivesTheWire() {
        // The phase text carries a bullet and an accented letter, so the string field must survive
        // multi-byte UTF-8. Negative floats and doubles and Long.MIN_VALUE + 3 check that signs
        // and extreme values come back intact.
        Hud hud = new Hud(6, 9600, 9601, 33.5f, 144f, 12.25f, 19, 7, 1234, 4, 320, 17, 9, true, "Horde • é",
                42, "Haste 12s", true, 2.7f, true, 5, -135.5f, 8.5f, 3);
        assertEquals(hud, trip(Hud.CODEC, hud));
        Visual visual = new Visual(1, 8, 2, true, -47.25, 64.5, 12.125, Long.MIN_VALUE + 3);
        assertEquals(visual, trip(Visual.CODEC, visual));
        Fields fields = new Fields(List.of(new Field(1.5, 64, -2.5, 2.6f, false), new Field(-9, 61, 30, 3.2f, true)), -1, 2);
        assertEquals(fields, trip(Fields.CODEC, fields));
        // A list of exactly CombatFeedback.CAP hits is the largest that must still decode.
        Feedback feedback = new Feedback(hits(CombatFeedback.CAP));
        assertEquals(feedback, trip(Feedback.CODEC, feedback));
        assertEquals(new Action(4), trip(Action.CODEC, new Action(4)));
        assertEquals(new Preferences(2), trip(Preferences.CODEC, new Preferences(2)));
    }

    @Test
    void decodersRefuseMoreThanTheCaps() {
        List<Field> nine = new ArrayList<>();
        // The loop runs from 0 to CLOUD_CAP inclusive, so the list holds CLOUD_CAP + 1 fields. Its
        // first CLOUD_CAP entries must round-trip, and the whole list must be refused.
        for (int i = 0; i <= RelicCombat.CLOUD_CAP; i++) nine.add(new Field(i, 64, i, 2, false));
        assertEquals(RelicCombat.CLOUD_CAP, trip(Fields.CODEC, new Fields(nine.subList(0, RelicCombat.CLOUD_CAP), 0, 0)).fields().size());
        assertThrows(IllegalArgumentException.class, () -> trip(Fields.CODEC, new Fields(nine, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> trip(Feedback.CODEC, new Feedback(hits(CombatFeedback.CAP + 1))));
        // The 81-character phase text is one character over the 80 limit named in the message; any
        // RuntimeException from encode or decode is accepted.
        assertThrows(RuntimeException.class, () -> trip(Hud.CODEC, new Hud(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                false, "x".repeat(81), 0, "", false, 0, false, 0, 0, 0, 0)), "phase text is capped at 80");
    }
}
