/*
 * Wraps the channels of one shared synthesizer, which is opened lazily by whichever runs first:
 * the constructor or getChannelCount. get caches one Channel per index, so repeated calls for an
 * index return the same object. If opening fails, the wrapper holds a null MidiChannel and is not
 * cached, so the next get for that index builds a new one and tries again. Instance methods
 * forward directly to the wrapped MidiChannel.
 */
package io.fi0x.javasynth;

import io.fi0x.javalogger.logging.LOG;

import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Synthesizer;

public class Channel
{
    /**
     * Set on first use and shared by every Channel and by getChannelCount.
     */
    private static Synthesizer synthesizer = null;

    /**
     * Cache keyed by channel index; only channels whose MidiChannel was obtained are added.
     */
    private static final Map<Integer, Channel> CHANNEL_MAP = new TreeMap<>();
    private final MidiChannel midiChannel;

    private Channel(int index)
    {
        if(synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }catch(MidiUnavailableException e)
            {
                LOG.ERROR("Could not load synthesizer to get midi-channel. Setting midi-channel to 'null'", "JavaSynth", 620, e);
                midiChannel = null;
                return;
            }
        }

        // An index outside the synthesizer's channel array throws here, before the put, so nothing
        // is cached for it.
        midiChannel = synthesizer.getChannels()[index];
        CHANNEL_MAP.put(index, this);
    }

    /**
     * @param index Integer between 0 and 15, representing a MidiChannel
     * @return Channel wrapping the synthesizer's MidiChannel. Its MidiChannel is {@code null}, if the synthesizer could not be opened
     */
    public static Channel get(int index)
    {
        // Only fully built channels are stored, so a cache hit never returns a null-channel
        // wrapper.
        if(CHANNEL_MAP.containsKey(index))
            return CHANNEL_MAP.get(index);
        else
            return new Channel(index);
    }

    /**
     * @return Midi-channel on which the drumkit is sent. This is usually channel '9'
     */
    public static Channel getDrumKit()
    {
        return get(9);
    }

    /**
     * Gets the amount of channels supported by this synthesizer (Independent from loaded channels)
     *
     * @return Amount of channels (Usually 16)
     */
    public static int getChannelCount()
    {
        // Same lazy open as the constructor, but on failure it reports 0 channels instead of
        // building a wrapper.
        if(synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }catch(MidiUnavailableException e)
            {
                LOG.ERROR("Could not load synthesizer to get midi-channels.", "JavaSynth", 620, e);
                return 0;
            }
        }
        return synthesizer.getChannels().length;
    }

    //********** Sending stuff to the synthesizer **********//
    public void setProgram(int program)
    {
        midiChannel.programChange(program);
    }

    public void setProgram(int bank, int program)
    {
        midiChannel.programChange(bank, program);
    }

    public void setProgram(Patch patch)
    {
        // Splits the patch into bank and program, matching the two-argument overload.
        midiChannel.programChange(patch.getBank(), patch.getProgram());
    }

    public int getProgram()
    {
        return midiChannel.getProgram();
    }

    public void noteOn(int note, int velocity)
    {
        midiChannel.noteOn(note, velocity);
    }

    public void noteOff(int note, int velocity)
    {
        midiChannel.noteOff(note, velocity);
    }

    public void noteOff(int note)
    {
        midiChannel.noteOff(note);
    }

    public void allNotesOff()
    {
        midiChannel.allNotesOff();
    }

    public void mute()
    {
        midiChannel.setMute(true);
    }

    public void unmute()
    {
        midiChannel.setMute(false);
    }

    public void setPitchBend(int bend)
    {
        midiChannel.setPitchBend(bend);
    }

    public void resetPitchBend()
    {
        // 8192 is the centre of the 14-bit MIDI pitch-bend range 0 to 16383, meaning no bend.
        midiChannel.setPitchBend(8192);
    }

    public int getPitchBend()
    {
        return midiChannel.getPitchBend();
    }
}
