/*
 * Checks LineEndingConverter on real files in a JUnit temporary directory: conversion into a new
 * file, in-place conversion in both directions, and the FileChangeEvent sent to listeners. Files
 * are written and read as US-ASCII, so the expected strings compare byte for byte.
 */
package com.elrorio.file;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LineEndingConverterTest {

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    void crlfToLfIntoANewFileTellsTheListener(@TempDir File dir) throws Exception {
        File source = new File(dir, "dos.txt");
        File target = new File(dir, "unix.txt");
        // The last line has no terminator and must stay without one.
        write(source, "one\r\ntwo\r\nthree");
        List<FileChangeEvent> events = new ArrayList<>();
        LineEndingConverter converter = new LineEndingConverter();
        converter.addListener(events::add);

        converter.crlfToLf(source, target);

        assertEquals("one\ntwo\nthree", read(target));
        assertEquals("one\r\ntwo\r\nthree", read(source));
        // One event for the whole conversion, with the source as file and the new file as target.
        assertEquals(1, events.size());
        assertEquals(source, events.get(0).file);
        assertEquals(target, events.get(0).target);
    }

    @Test
    void inPlaceConversionThereAndBack(@TempDir File dir) throws Exception {
        File file = new File(dir, "text.txt");
        // The empty line between b and c must become two adjacent CRs, so the number of lines
        // stays the same.
        write(file, "a\nb\n\nc\n");
        List<FileChangeEvent> events = new ArrayList<>();
        LineEndingConverter converter = new LineEndingConverter();
        converter.addListener(events::add);

        converter.lfToCrInPlace(file);
        assertEquals("a\rb\r\rc\r", read(file));
        // For an in-place conversion, the event's target is the file itself.
        assertEquals(file, events.get(0).target);

        // Converting back must restore the original bytes exactly.
        converter.crToLfInPlace(file);
        assertEquals("a\nb\n\nc\n", read(file));
    }
}
