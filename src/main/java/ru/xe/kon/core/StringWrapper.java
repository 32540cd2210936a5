/*
 * Mutable holder for one public string, which stays null until assigned.
 */
package ru.xe.kon.core;

public class StringWrapper {
    public String data;
}
