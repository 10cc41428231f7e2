// Stand-in for the host: DataResult, the outcome of an encode or decode: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's DataResult, an error here carries no partial result or lifecycle, so map
 * and flatMap on an error never run the function; they just pass the message on.
 */
public abstract class DataResult<R> {
    private DataResult() {
    }

    public static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    public abstract Optional<R> result();

    public abstract Optional<Error<R>> error();

    public boolean isSuccess() {
        return result().isPresent();
    }

    public boolean isError() {
        return !isSuccess();
    }

    public abstract <T> DataResult<T> map(Function<? super R, ? extends T> function);

    public abstract <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> err) throw exception.apply(err.message());
        return ((Success<R>) this).value;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public static final class Success<R> extends DataResult<R> {
        private final R value;

        Success(R value) {
            this.value = value;
        }

        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    public static final class Error<R> extends DataResult<R> {
        private final Supplier<String> message;

        Error(Supplier<String> message) {
            this.message = message;
        }

        public String message() {
            return message.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(message);
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return new Error<>(message);
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
