/*
 * Checks that InstrumentManager names one entry per instrument in the default soundbank, and that
 * lookup by name needs the full name: the bare "Gunshot" finds nothing.
 */
package io.fi0x.javasynth.synths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class InstrumentManagerTest
{
    @Test
    void findsInstrumentsByName()
    {
        assertEquals(SynthManager.getSynth().getDefaultSoundbank().getInstruments().length, InstrumentManager.getAllInstrumentNames().size());
        String gunshot = "Instrument: Gunshot bank #0 preset #127";
        assertEquals(127, InstrumentManager.getInstrument(gunshot).getPatch().getProgram());
        assertNull(InstrumentManager.getInstrument("Gunshot"));
    }
}
