// Stand-in for DataFixerUpper (Mojang's serialization library), see README.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Turns a value into plain data (numbers, strings, lists and maps) and back. */
public interface Codec<T> {

    Object encode(T value);

    T decode(Object data);

    static <T> Codec<T> of(Function<T, Object> encoder, Function<Object, T> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default Codec<List<T>> listOf() {
        return of(values -> {
            List<Object> data = new ArrayList<>();
            for (T value : values) {
                data.add(encode(value));
            }
            return data;
        }, data -> {
            List<T> values = new ArrayList<>();
            // Data that is not a list throws ClassCastException here; DataFixerUpper's list codec
            // returns an error DataResult instead of throwing.
            for (Object element : (List<?>) data) {
                values.add(decode(element));
            }
            return values;
        });
    }
}
