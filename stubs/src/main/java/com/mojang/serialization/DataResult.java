// Stand-in for Mojang's DataFixerUpper DataResult (not the real code): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public record DataResult<R>(R value, String message) {
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public Optional<R> result() {
        return Optional.ofNullable(isSuccess() ? value : null);
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return isSuccess() ? success(f.apply(value)) : error(message);
    }

    public R getOrThrow() {
        if (!isSuccess()) throw new IllegalStateException(message);
        return value;
    }
}
