package io.fi0x.javasynth.midi;

import io.fi0x.javasynth.JavaSynthException;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Synthesizer;

/**
 * The representation of a Midi-Channel.
 */
public class Channel
{
    /**
     * Shared with InstrumentConverter and opened lazily by whichever class needs it first. It is
     * opened once and then reused.
     */
    static Synthesizer synthesizer = null;

    /**
     * Holds one Channel per index. The constructor registers itself here, so every get(index)
     * after the first returns the same object.
     */
    private static final Map<Integer, Channel> CHANNEL_MAP = new TreeMap<>();
    private final MidiChannel MIDI_CHANNEL;

    private final Random RANDOMIZER = new Random();

    private Channel(int index) throws JavaSynthException
    {
        if (synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }
            catch (MidiUnavailableException e)
            {
                MIDI_CHANNEL = null;
                throw new JavaSynthException("Could not load synthesizer to get midi-channel. Setting midi-channel to 'null'", e);
            }
        }
        // An index outside the synthesizer's channel array throws here, before the channel is
        // registered.
        MIDI_CHANNEL = synthesizer.getChannels()[index];
        CHANNEL_MAP.put(index, this);
    }

    /**
     * Retrieve an already existing channel or create a new one for a given channel-index
     *
     * @param index The channel-index to retrieve
     * @return A channel-object based on the given index
     * @throws JavaSynthException Throws an error if the synthesizer can not be accessed
     */
    public static Channel get(int index) throws JavaSynthException
    {
        if (CHANNEL_MAP.containsKey(index))
            return CHANNEL_MAP.get(index);
        return new Channel(index);
    }

    /**
     * Retrieve or create the channel-object for the drum-kit channel (index 9)
     *
     * @return The channel-object with index 9
     * @throws JavaSynthException Throws an error if the synthesizer can not be accessed
     */
    public static Channel getDrumKit() throws JavaSynthException
    {
        // Index 9 is the zero-based General MIDI percussion channel, channel 10 when counted from
        // one.
        return get(9);
    }

    /**
     * Retrieve the amount of channels available in the synthesizer
     *
     * @return The amount of available channels
     * @throws JavaSynthException Throws an error if the synthesizer can not be accessed
     */
    public static int getChannelCount() throws JavaSynthException
    {
        // Opens the same shared synthesizer as the constructor when no channel or instrument
        // lookup has done so yet.
        if (synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }
            catch (MidiUnavailableException e)
            {
                throw new JavaSynthException("Could not load synthesizer to get midi-channels.", e);
            }
        }
        return synthesizer.getChannels().length;
    }

    /**
     * Retrieve the receiver of the synthesizer
     *
     * @return The receiver of the synthesizer
     * @throws JavaSynthException Throws an error if the synthesizer can not be accessed
     */
    public static Receiver getSynthReceiver() throws JavaSynthException
    {
        if (synthesizer == null)
        {
            try
            {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
            }
            catch (MidiUnavailableException e)
            {
                throw new JavaSynthException("Could not load synthesizer to get receiver.", e);
            }
        }
        try
        {
            // Each call requests a receiver from the shared synthesizer, so messages sent to it
            // reach the same channels this class drives.
            return synthesizer.getReceiver();
        }
        catch (MidiUnavailableException e)
        {
            throw new JavaSynthException("Could not load receiver from synthesizer.", e);
        }
    }

    /**
     * Set the current program of this channel
     *
     * @param program The program to set
     */
    public void setProgram(int program)
    {
        MIDI_CHANNEL.programChange(program);
    }

    /**
     * Set the current program and bank of this channel
     *
     * @param bank    The bank to set
     * @param program The program to set
     */
    public void setProgram(int bank, int program)
    {
        MIDI_CHANNEL.programChange(bank, program);
    }

    /**
     * Set the current program of this channel by using a patch-object
     *
     * @param patch The patch-object that describes the bank and program to set
     */
    public void setProgram(Patch patch)
    {
        MIDI_CHANNEL.programChange(patch.getBank(), patch.getProgram());
    }

    /**
     * Retrieve the current program of this channel
     *
     * @return The program set to this channel
     */
    public int getProgram()
    {
        return MIDI_CHANNEL.getProgram();
    }

    /**
     * Set a note to turn on
     *
     * @param note     The note to turn on
     * @param velocity The velocity to use for the note
     */
    public void noteOn(int note, int velocity)
    {
        MIDI_CHANNEL.noteOn(note, velocity);
    }

    /**
     * Set a note to turn on. Allows an optional randomization.
     *
     * @param note     The note to turn on
     * @param velocity The velocity to use for the note
     * @param realism  If true, this will randomize pitch-bend and velocity a little
     */
    public void noteOn(int note, int velocity, boolean realism)
    {
        if (realism)
        {
            // nextInt(origin, bound) excludes the bound, so the bend falls in 8092..8292, up to
            // 100 either side of the 8192 centre. This bend stays set on the channel after the
            // note.
            MIDI_CHANNEL.setPitchBend(RANDOMIZER.nextInt(8092, 8293));
            // Velocity shifts by -3..3, so 100 becomes something in 97..103. It stays in 1..127,
            // so the note neither turns off nor leaves the MIDI range.
            velocity = Math.max(1, Math.min(127, velocity + RANDOMIZER.nextInt(-3, 4)));
        }
        noteOn(note, velocity);
    }

    /**
     * Set a note to turn off
     *
     * @param note     The note to turn off
     * @param velocity The velocity to use for the note
     */
    public void noteOff(int note, int velocity)
    {
        MIDI_CHANNEL.noteOff(note, velocity);
    }

    /**
     * Set a note to turn off
     *
     * @param note The note to turn off
     */
    public void noteOff(int note)
    {
        MIDI_CHANNEL.noteOff(note);
    }

    /**
     * Stops all of the notes that are currently played (or set to be playing) on this channel.
     */
    public void allNotesOff()
    {
        MIDI_CHANNEL.allNotesOff();
    }

    /**
     * Mutes this channel
     */
    public void mute()
    {
        MIDI_CHANNEL.setMute(true);
    }

    /**
     * Turns the mute flag off for this channel
     */
    public void unmute()
    {
        MIDI_CHANNEL.setMute(false);
    }

    /**
     * Sets the pitch-bend for this channel to a specific amount
     *
     * @param bend The amount of pitch-bend to set
     */
    public void setPitchBend(int bend)
    {
        MIDI_CHANNEL.setPitchBend(bend);
    }

    /**
     * Sets the pitch-bend for this channel back to the value corresponding to no-changes at all.
     */
    public void resetPitchBend()
    {
        // 8192 is the centre of the 14-bit pitch-bend range 0..16383 and means no bend.
        MIDI_CHANNEL.setPitchBend(8192);
    }

    /**
     * Retrieve the currently set pitch-bend from this channel
     *
     * @return The currently set pitch-bend
     */
    public int getPitchBend()
    {
        return MIDI_CHANNEL.getPitchBend();
    }
}
