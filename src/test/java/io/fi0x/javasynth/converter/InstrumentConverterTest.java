/*
 * Checks that InstrumentConverter lists instruments by their full descriptive names. A patch is
 * found only by an exact name, so "Gunshot" alone yields null even though the full name resolves
 * to program 127.
 */
package io.fi0x.javasynth.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstrumentConverterTest
{
    @Test
    void findsPatchesByInstrumentName()
    {
        String gunshot = "Instrument: Gunshot bank #0 preset #127";
        assertTrue(InstrumentConverter.getInstrumentNames().contains(gunshot));
        assertEquals(127, InstrumentConverter.getInstrumentPatch(gunshot).getProgram());
        assertNull(InstrumentConverter.getInstrumentPatch("Gunshot"));
    }
}
