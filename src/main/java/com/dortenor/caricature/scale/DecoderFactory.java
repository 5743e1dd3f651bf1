/*
 * Declares make(), which builds a new T and may throw the listed reflection exceptions.
 */
package com.dortenor.caricature.scale;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates decoder instances.
 */
public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
