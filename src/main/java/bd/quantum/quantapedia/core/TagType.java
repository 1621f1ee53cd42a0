/*
 * Three fixed constants with no fields or methods.
 */
package bd.quantum.quantapedia.core;

public enum TagType {
    STICKY,
    POPULAR,
    FAETURED
}
