package io.fi0x.javasynth.midi;

import io.fi0x.javasynth.JavaSynthException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;

/**
 * Converter for instrument-names to patches.
 */
public class InstrumentConverter
{
    /**
     * Filled on the first query from the default soundbank. Keys are Instrument.toString(), so
     * exact lookups must use that text.
     */
    private static final Map<String, Patch> INSTRUMENT_MAP = new HashMap<>();

    private InstrumentConverter()
    {
    }

    /**
     * Tries to find a matching patch according to instrument-names
     *
     * @param instrumentName The instrument-name to compare the patch list
     * @return A Patch-object with the corresponding bank and program-information
     * @throws JavaSynthException Throws an error if the instrument could not be parsed
     */
    public static Patch getInstrumentPatch(String instrumentName) throws JavaSynthException
    {
        // An empty map counts as not loaded yet. If the soundbank has no instruments, every call
        // loads again.
        if (INSTRUMENT_MAP.isEmpty())
            loadInstruments();
        // An unknown name returns null.
        return INSTRUMENT_MAP.get(instrumentName);
    }

    /**
     * Returns a list of all named instruments currently available to the synthesizer
     *
     * @return An ArrayList of all names of the instruments available. Use the instrument-name-tag to get the patch with {@link #getInstrumentPatch(String)}
     * @throws JavaSynthException Throws an error if the instrument could not be parsed
     */
    public static ArrayList<String> getInstrumentNames() throws JavaSynthException
    {
        if (INSTRUMENT_MAP.isEmpty())
            loadInstruments();
        return new ArrayList<>(INSTRUMENT_MAP.keySet());
    }

    /**
     * Tries to find a matching patch according to instrument-names
     *
     * @param partialInstrumentName The partial instrument-name to compare the patch list
     * @return A Patch-object with the corresponding bank and program-information
     * @throws JavaSynthException Throws an error if the instrument could not be parsed
     */
    public static Patch getPartialInstrumentNamePatch(String partialInstrumentName) throws JavaSynthException
    {
        if (INSTRUMENT_MAP.isEmpty())
            loadInstruments();
        for (Map.Entry<String, Patch> entry : INSTRUMENT_MAP.entrySet())
        {
            // The match is a case-sensitive substring test. If several names match, HashMap
            // iteration order decides which one is returned. If none match, the result is null.
            if (entry.getKey().contains(partialInstrumentName))
            {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void loadInstruments() throws JavaSynthException
    {
        // Uses the synthesizer shared with Channel, and opens it here if no channel has done so.
        if (Channel.synthesizer == null)
        {
            try
            {
                Channel.synthesizer = MidiSystem.getSynthesizer();
                Channel.synthesizer.open();
            }
            catch (MidiUnavailableException e)
            {
                throw new JavaSynthException("Could not load instruments from synthesizer", e);
            }
        }

        for (Instrument i : Channel.synthesizer.getDefaultSoundbank().getInstruments())
        {
            // Instruments with the same string overwrite each other, so the last one wins.
            INSTRUMENT_MAP.put(i.toString(), i.getPatch());
        }
    }
}
