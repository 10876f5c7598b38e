// Stand-in for Fabric API's Event (not the real code).
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.InteractionResult;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    public static <T> InteractionResult firstResult(List<T> listeners, Function<T, InteractionResult> call) {
        for (T listener : listeners) {
            InteractionResult result = call.apply(listener);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    }
}
