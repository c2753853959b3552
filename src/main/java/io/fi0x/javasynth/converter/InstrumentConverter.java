package io.fi0x.javasynth.converter;

import io.fi0x.javalogger.logging.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;

public class InstrumentConverter
{
    /**
     * Filled lazily. If loading fails or finds nothing, the map stays empty and the next lookup
     * loads again.
     */
    private static final Map<String, Patch> INSTRUMENT_MAP = new HashMap<>();

    private InstrumentConverter()
    {
    }

    /**
     * @param instrumentName Name of the instrument, that should be returned as a Patch to call {@link io.fi0x.javasynth.Channel#setProgram(Patch)}
     * @return Patch for the desired instrument.
     * Will return {@code null}, if the soundbank does not contain the instrument
     */
    public static Patch getInstrumentPatch(String instrumentName)
    {
        if(INSTRUMENT_MAP.isEmpty())
            loadInstruments();
        return INSTRUMENT_MAP.get(instrumentName);
    }

    /**
     * @return All instrument names, that were loaded from the soundbank
     */
    public static ArrayList<String> getInstrumentNames()
    {
        if(INSTRUMENT_MAP.isEmpty())
            loadInstruments();
        // Returns a copy, and HashMap keys have no defined order.
        return new ArrayList<>(INSTRUMENT_MAP.keySet());
    }

    private static void loadInstruments()
    {
        try
        {
            for (Instrument i : MidiSystem.getSynthesizer().getDefaultSoundbank().getInstruments())
            {
                // The key is toString(), not getName(), so lookups must match that text exactly.
                // If two instruments give the same text, the later one replaces the earlier one.
                INSTRUMENT_MAP.put(i.toString(), i.getPatch());
            }
        }catch(MidiUnavailableException e)
        {
            LOG.WARN("Could not load instruments from synthesizer", "JavaSynth", 620, e);
        }
    }
}
