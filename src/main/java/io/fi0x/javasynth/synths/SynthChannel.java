package io.fi0x.javasynth.synths;

import io.fi0x.javalogger.logging.LOG;

import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;

/**
 * Wraps one MidiChannel of the shared synthesizer. INSTRUMENTS only supplies the count that bounds
 * program numbers.
 */
public class SynthChannel
{
    private final MidiChannel midiChannel;
    private final Map<String, Instrument> INSTRUMENTS = new HashMap<>();
    private int currentInstrument = 0;

    /**
     * Create a new synth with an instrument from the default soundbank
     * The synthesizer that gets opened in Java must have an internal soundbank
     *
     * @param channel The channel that should be taken for this synth
     */
    public SynthChannel(int channel)
    {
        for (Instrument i : SynthManager.getSynth().getDefaultSoundbank().getInstruments())
            INSTRUMENTS.put(i.toString(), i);
        midiChannel = SynthManager.getSynth().getChannels()[channel];
        // Starts on program 0, matching currentInstrument.
        midiChannel.programChange(currentInstrument);
    }

    /**
     * Creates a new synth with an instrument, which can load from a custom soundbank
     *
     * @param instrument The instrument that should be loaded
     * @param channel    The channel that should be taken for this synth
     */
    public SynthChannel(Instrument instrument, int channel)
    {
        for (Instrument i : SynthManager.getSynth().getDefaultSoundbank().getInstruments())
            INSTRUMENTS.put(i.toString(), i);

        // Loads the instrument into the synthesizer and switches the channel to its bank and
        // program. currentInstrument stays unchanged.
        SynthManager.getSynth().loadInstrument(instrument);
        midiChannel = SynthManager.getSynth().getChannels()[channel];
        setProgram(instrument.getPatch());
    }

    /**
     * Play a single note for a certain time
     *
     * @param note     The Note, represented as int
     * @param volume   The volume, represented by int
     * @param duration The time in millis
     */
    public void playNote(int note, int volume, int duration)
    {
        // Blocks the calling thread for duration ms. An interrupt ends the wait early and stays set
        // on the thread, and noteOff still runs so the note does not hang.
        midiChannel.noteOn(note, volume);
        try
        {
            Thread.sleep(duration);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        midiChannel.noteOff(note);
    }

    /**
     * Play a note on this synth without stopping it
     *
     * @param note The Note, represented as int
     */
    public void turnNoteOn(int note, int volume)
    {
        midiChannel.noteOn(note, volume);
    }

    /**
     * Turn off the playing note
     *
     * @param note The note to be turned off
     */
    public void turnNoteOff(int note)
    {
        midiChannel.noteOff(note);
    }

    /**
     * Mute or unmute playing music
     *
     * @param state true if the synth should mute, false if unmuting
     */
    public void mute(boolean state)
    {
        midiChannel.setMute(state);
        if(state)
        {
            // allNotesOff releases held keys, and allSoundOff also cuts notes still sounding in
            // their release.
            midiChannel.allNotesOff();
            midiChannel.allSoundOff();
        }
    }

    public void sendMidiCommand(MidiMessage message)
    {
        // For a status byte of 0x80 or more, the first four binary digits are the message type.
        // The low nibble (the channel) is ignored, so the message acts on this channel. For
        // example, 0x93 gives "1001", note on.
        String status = Integer.toBinaryString(message.getStatus()).substring(0, 4);
        byte[] data = message.getMessage();
        switch (status)
        {
            case "1000" -> midiChannel.noteOff(data[1], data[2]);                   //Note Off
            case "1001" -> midiChannel.noteOn(data[1], data[2]);                    //Note on
            case "1010" -> midiChannel.setPolyPressure(data[1], data[2]);           //Polyphonic Key Pressure
            case "1011" -> midiChannel.controlChange(data[1], data[2]);             //Control Change
            case "1100" -> midiChannel.programChange(data[1]);                      //Program Change
            case "1101" -> midiChannel.setChannelPressure(data[1]);                 //Channel Pressure
            case "1110" -> {                                                        //Pitch Bend Change
                // data[1] holds the 7 low bits, data[2] the 7 high bits
                String combinedData = expandSmallByte(data[2], 7) + expandSmallByte(data[1], 7);
                // The two 7-bit halves form one 14-bit value. data[2]=0x40 and data[1]=0x00 give
                // 8192, the centre position.
                midiChannel.setPitchBend(Integer.parseInt(combinedData, 2));
            }
        }
    }

    /**
     * Load the next available instrument of the associated midi-channel
     */
    public void nextInstrument()
    {
        // Wraps past the last program to 0. With 128 instruments, 127 becomes 0.
        currentInstrument++;
        if(currentInstrument >= INSTRUMENTS.size()) currentInstrument = 0;
        midiChannel.programChange(currentInstrument);
    }

    /**
     * Load the previous available instrument of the associated midi-channel
     */
    public void previousInstrument()
    {
        // Wraps below 0 to the last program.
        currentInstrument--;
        if(currentInstrument < 0) currentInstrument = INSTRUMENTS.size() - 1;
        midiChannel.programChange(currentInstrument);
    }

    /**
     * Load a certain instrument of the associated midi-channel
     *
     * @param programNumber The number of the instrument, which should be loaded
     */
    public void setInstrument(int programNumber)
    {
        // Only program numbers inside the soundbank are sent. currentInstrument is not updated, so
        // next and previous continue from their own position.
        if(programNumber >= 0 && programNumber < INSTRUMENTS.size())
            midiChannel.programChange(programNumber);
        else
            LOG.WARN("Could not load instrument number " + programNumber, "JavaSynth", 98575744);
    }

    /**
     * Sets a new program for the Midi-Channel associated with this synth
     *
     * @param programNumber The number of the program
     */
    public void setProgram(int programNumber)
    {
        // Sent without the range check that setInstrument applies.
        midiChannel.programChange(programNumber);
    }

    /**
     * Sets a new program for the Midi-Channel associated with this synth
     *
     * @param newProgram The instrument in java-format
     */
    public void setProgram(Patch newProgram)
    {
        midiChannel.programChange(newProgram.getBank(), newProgram.getProgram());
    }

    private static String expandSmallByte(int originalByte, int desiredLength)
    {
        StringBuilder originalByteRepresentation = new StringBuilder(Integer.toBinaryString(originalByte));
        // Left-pads with zeros to the requested width, so 5 becomes "0000101". Longer strings are
        // kept whole.
        while (originalByteRepresentation.length() < desiredLength)
            originalByteRepresentation.insert(0, "0");
        return originalByteRepresentation.toString();
    }
}
