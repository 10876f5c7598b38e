// Stand-in for Mojang's DataFixerUpper DataResult (not the real code): a value or an error message.
package com.mojang.serialization;

public record DataResult<R>(R value, String message) {
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }
}
