package io.fi0x.javasynth.synths;

import io.fi0x.javalogger.logging.LOG;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;

public class SynthManager
{
    private static Synthesizer synthesizer;

    /**
     * Creates a new synth with an instrument, which can load from a custom soundbank
     * The synth is automatically assigned to a free channel
     *
     * @param instrument The instrument that should be loaded
     * @return A new synth ready for use
     */
    public static SynthChannel getSynth(Instrument instrument)
    {
        // Takes the lowest free channel from ChannelManager. It stays reserved until
        // ChannelManager.freeChannel is called.
        return new SynthChannel(instrument, ChannelManager.getFreeChannel());
    }

    protected static Synthesizer getSynth()
    {
        // The default synthesizer is fetched and opened once and shared by all channels. If that
        // fails, null is returned and the next call tries again.
        if(synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }
            catch (MidiUnavailableException e)
            {
                LOG.ERROR("Could not load the midi-synthesizer", "JavaSynth", 4353246, e);
            }
        }
        return synthesizer;
    }
}
