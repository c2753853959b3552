package io.fi0x.javasynth.synths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.Instrument;

public class InstrumentManager
{
    // All instruments from the default soundbank of the java synthesizer
    private static final Map<String, Instrument> instruments = new HashMap<>();

    /**
     * Get the instrument, if it does exist
     *
     * @param instrumentName Name of the instrument which should be loaded
     *
     * @return Instrument with the correct name. Null, if the instrument was not found
     */
    public static Instrument getInstrument(String instrumentName)
    {
        // Loaded on first use. An empty soundbank leaves the map empty, so loading repeats on
        // every call.
        if(instruments.size() == 0) loadInstruments();
        if(instruments.containsKey(instrumentName))
            return instruments.get(instrumentName);
        return null;
    }

    /**
     * @return All available names of the default synth of your java installation
     */
    public static ArrayList<String> getAllInstrumentNames()
    {
        if(instruments.size() == 0) loadInstruments();
        ArrayList<String> results = new ArrayList<>();
        // The order follows the HashMap, not the soundbank's program order.
        for (Map.Entry<String, Instrument> entry : instruments.entrySet())
            results.add(entry.getKey());
        return results;
    }

    private static void loadInstruments()
    {
        // Keyed by toString(), so two instruments with the same text keep only the later one.
        for(Instrument i:SynthManager.getSynth().getDefaultSoundbank().getInstruments())
            instruments.put(i.toString(), i);
    }
}
