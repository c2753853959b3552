/*
 * Checks both patch lookups of midi.InstrumentConverter: an exact lookup needs the full listed
 * name, while the partial lookup matches a fragment of a name, with case mattering.
 */
package io.fi0x.javasynth.midi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstrumentConverterTest
{
    @Test
    void findsPatchesByExactAndPartialName() throws Exception
    {
        String piano = "Instrument: Acoustic Grand Piano bank #0 preset #0";
        assertTrue(InstrumentConverter.getInstrumentNames().contains(piano));
        assertEquals(0, InstrumentConverter.getInstrumentPatch(piano).getProgram());
        // The bare instrument name is not an exact match, so the result is null.
        assertNull(InstrumentConverter.getInstrumentPatch("Acoustic Grand Piano"));

        // "Gunshot" appears inside the full name whose program is 127.
        assertEquals(127, InstrumentConverter.getPartialInstrumentNamePatch("Gunshot").getProgram());
        // Lowercase finds nothing, so the partial match is case-sensitive.
        assertNull(InstrumentConverter.getPartialInstrumentNamePatch("gunshot"));
    }
}
