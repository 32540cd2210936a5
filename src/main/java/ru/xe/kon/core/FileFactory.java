/*
 * Empty marker interface with no methods, so implementers take on no obligations.
 */
package ru.xe.kon.core;

public interface FileFactory {
}
