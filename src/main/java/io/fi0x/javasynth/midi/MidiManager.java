package io.fi0x.javasynth.midi;

import io.fi0x.javadatastructures.Tuple;
import io.fi0x.javadatastructures.TupleList;
import io.fi0x.javasynth.JavaSynthException;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

/**
 * Easy access to useful midi-manipulation methods.
 */
public class MidiManager
{
    private static Sequencer sequencer = null;
    private static Timer closeTimer = null;
    /**
     * Sequence ids run from 0 in creation order. The "current" sequence is always the last one
     * created, id size - 1, which is -1 while none exists.
     */
    private static final Map<Integer, InternalSequence> SEQUENCE_MAP = new TreeMap<>();

    private MidiManager()
    {
    }

    /**
     * Starts the playback of a midi-sequence
     *
     * @param sequence The sequence to play
     * @throws JavaSynthException Throws an error, if there was a problem getting the sequencer from the midi-system
     */
    public static void playSequence(Sequence sequence) throws JavaSynthException
    {
        final Sequencer seq = getSequencer();
        if (seq == null)
            throw new JavaSynthException("Could not retrieve the sequencer of the midi-system.");
        // The sequencer is shared, so the close still pending from an earlier playback must not
        // cut this one off.
        if (closeTimer != null)
            closeTimer.cancel();

        try
        {
            // The sequence is set before open() and start(), so playback begins at this sequence.
            seq.setSequence(sequence);
        }
        catch (InvalidMidiDataException e)
        {
            throw new JavaSynthException("Could not set the sequence of the sequencer from the midi-system.", e);
        }

        try
        {
            seq.open();
        }
        catch (MidiUnavailableException e)
        {
            throw new JavaSynthException("Could not open sequencer of midi-system to play sequence.", e);
        }

        seq.start();
        // Closes the sequencer once the sequence length has passed, converted from microseconds to
        // milliseconds: 2,500,000 µs gives a delay of 2500 ms. The close applies to the shared
        // sequencer. The timer ends with it, so it keeps the program alive no longer than that.
        final Timer timer = new Timer();
        closeTimer = timer;
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                seq.close();
                timer.cancel();
            }
        }, sequence.getMicrosecondLength() / 1000);
    }

    /**
     * Starts the playback of the sequence that is currently stored last in the pool
     *
     * @throws JavaSynthException Throws an error, if the sequence does not exist or there was a problem getting the sequencer from the midi-system
     */
    public static void playCurrentSequence() throws JavaSynthException
    {
        // With no stored sequence the id is -1, which no stored sequence has, so this throws.
        playSequence(SEQUENCE_MAP.size() - 1);
    }

    /**
     * Starts the playback of a midi-sequence
     *
     * @param sequenceId The id of the internally stored sequence
     * @throws JavaSynthException Throws an error, if the sequence does not exist or there was a problem getting the sequencer from the midi-system
     */
    public static void playSequence(int sequenceId) throws JavaSynthException
    {
        InternalSequence seq = SEQUENCE_MAP.get(sequenceId);
        if (seq == null)
            throw new JavaSynthException("Could not play sequence because it does not exist");
        playSequence(seq.getPlayableSequence());
    }

    /**
     * Creates a new sequence with default settings and saves it internally
     *
     * @return The id number of this sequence
     * @throws JavaSynthException Throws an error if the sequence could not be created
     */
    public static int createNewSequence() throws JavaSynthException
    {
        try
        {
            InternalSequence seq = new InternalSequence();
            // The key is the size before insertion, so ids stay 0..n-1. Nothing is ever removed
            // from the map.
            SEQUENCE_MAP.put(SEQUENCE_MAP.size(), seq);
            return SEQUENCE_MAP.size() - 1;
        }
        catch (InvalidMidiDataException e)
        {
            throw new JavaSynthException("Could not create a new sequence.", e);
        }
    }

    /**
     * Creates a new sequence with a custom tick-per-beat count
     *
     * @param ticksPerBeat The count of ticks per beat for this sequence
     * @return The id number of this sequence
     * @throws JavaSynthException Throws an error if the sequence could not be created
     */
    public static int createNewSequence(int ticksPerBeat) throws JavaSynthException
    {
        try
        {
            InternalSequence seq = new InternalSequence(ticksPerBeat);
            SEQUENCE_MAP.put(SEQUENCE_MAP.size(), seq);
            return SEQUENCE_MAP.size() - 1;
        }
        catch (InvalidMidiDataException e)
        {
            throw new JavaSynthException("Could not create a new sequence.", e);
        }
    }

    /**
     * Creates a new track on the sequence that is currently stored last in the pool
     *
     * @return The id of the newly created track
     */
    public static int createNewTrackInCurrentSequence()
    {
        // Returns -1 through createNewTrack when no sequence exists.
        return createNewTrack(SEQUENCE_MAP.size() - 1);
    }

    /**
     * Creates a new track on a specific sequence
     *
     * @param sequenceId The id of the internally stored sequence to create a new track in
     * @return The id of the newly created track or '-1' if the creation was not successful
     */
    public static int createNewTrack(int sequenceId)
    {
        InternalSequence seq = SEQUENCE_MAP.get(sequenceId);
        if (seq == null)
            return -1;
        return seq.newTrack();
    }

    /**
     * Adds a note to the track of the sequence that is currently in the pool
     *
     * @param trackId The target track for the note
     * @param channel Represents the midi-channel that the midi-data appears on in the sequence
     * @param note    The note to add
     * @param tickTime The tick-time to start the note
     * @param length  The tick-length to play this note
     * @throws JavaSynthException Throws an error, if the note could not be created
     */
    public static void addNoteToCurrentSequence(int trackId, int channel, int note, int velocity, int tickTime, int length) throws JavaSynthException
    {
        addNoteToSequence(SEQUENCE_MAP.size() - 1, trackId, channel, note, velocity, tickTime, length);
    }

    /**
     * Adds a note to a specific track on a specific sequence
     *
     * @param sequenceId The id of the sequence to add the note to
     * @param trackId  The target track for the note
     * @param channel  Represents the midi-channel that the midi-data appears on in the sequence
     * @param note     The note to add
     * @param tickTime The tick-time to start the note
     * @param length   The tick-length to play this note
     * @throws JavaSynthException Throws an error, if the note could not be created
     */
    public static void addNoteToSequence(int sequenceId, int trackId, int channel, int note, int velocity, int tickTime, int length) throws JavaSynthException
    {
        InternalSequence seq = SEQUENCE_MAP.get(sequenceId);
        // Checked first so that a missing sequence gets its own message before any message is
        // built.
        if (seq == null)
            throw new JavaSynthException("Could not add note to track because sequence does not exist");

        // length decides which events are added. Positive adds a note-on and a note-off. Zero adds
        // only a note-off at tickTime. Negative adds only a note-on with no matching off.
        if (length != 0)
        {
            try
            {
                // ShortMessage throws InvalidMidiDataException for a channel outside 0..15 or a
                // note or velocity outside 0..127.
                MidiMessage msg = new ShortMessage(ShortMessage.NOTE_ON, channel, note, velocity);
                addMessageToSequence(sequenceId, trackId, msg, tickTime);
            }
            catch (InvalidMidiDataException | JavaSynthException e)
            {
                // Also wraps a missing track, which InternalSequence reports as
                // JavaSynthException.
                throw new JavaSynthException("Could not create midi-message to turn on note.", e);
            }
        }

        if (length >= 0)
        {
            try
            {
                // The note-off reuses velocity as the release velocity.
                MidiMessage msg = new ShortMessage(ShortMessage.NOTE_OFF, channel, note, velocity);
                // Widened to long before adding, so a tickTime near Integer.MAX_VALUE plus length
                // does not wrap to a negative tick.
                addMessageToSequence(sequenceId, trackId, msg, (long) tickTime + length);
            }
            catch (InvalidMidiDataException | JavaSynthException e)
            {
                throw new JavaSynthException("Could not create midi-message to turn off note.", e);
            }
        }
    }

    /**
     * Inserts a MidiMessage to a specific track on the current sequence at a given tick time
     *
     * @param trackId   The target track of the sequence
     * @param message  The message to insert into the track
     * @param tickTime The tick-time at which the message gets inserted
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addMessageToCurrentSequence(int trackId, MidiMessage message, long tickTime) throws JavaSynthException
    {
        addMessageToSequence(SEQUENCE_MAP.size() - 1, trackId, message, tickTime);
    }

    /**
     * Like {@link #addMessageToCurrentSequence(int, MidiMessage, long)}, but supports adding many messages at once
     *
     * @param messages The tupel-list of trackId and the corresponding message
     * @param tickTime The tick-time at which all messages gets inserted
     * @throws JavaSynthException Throws an error if one of the sequences / the tracks does not exist on the sequence
     */
    public static void addMessagesToCurrentSequence(TupleList<Integer, MidiMessage> messages, long tickTime) throws JavaSynthException
    {
        addMessagesToSequence(SEQUENCE_MAP.size() - 1, messages, tickTime);
    }

    /**
     * Inerts a MidiMessage to a specific track on the sequence with the given id at a given tick time
     *
     * @param sequenceId The id of the sequence to add the message to
     * @param trackId The target track of the sequence
     * @param message The message to insert into the track
     * @param tickTime The tick-time at which the message gets inserted
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addMessageToSequence(int sequenceId, int trackId, MidiMessage message, long tickTime) throws JavaSynthException
    {
        addEventToSequence(sequenceId, trackId, new MidiEvent(message, tickTime));
    }

    /**
     * Like {@link #addMessageToSequence(int, int, MidiMessage, long)}, but supports adding many messages at once
     *
     * @param sequenceId The id of the sequence to add the message to
     * @param messages The tupel-list of trackId and the corresponding message
     * @param tickTime The tick-time at which all messages gets inserted
     * @throws JavaSynthException Throws an error if one of the sequences / the tracks does not exist on the sequence
     */
    public static void addMessagesToSequence(int sequenceId, TupleList<Integer, MidiMessage> messages, long tickTime) throws JavaSynthException
    {
        // Every message goes to the same tick. The first failure stops the loop, and messages
        // already added stay in their tracks.
        for (Tuple<Integer, MidiMessage> message : messages)
        {
            addMessageToSequence(sequenceId, message.getObject1(), message.getObject2(), tickTime);
        }
    }

    /**
     * Adds a MidiEvent to to a specific track on the current sequence
     *
     * @param trackId  The target track of the sequence
     * @param event The event to add to the track
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addEventToCurrentSequence(int trackId, MidiEvent event) throws JavaSynthException
    {
        addEventToSequence(SEQUENCE_MAP.size() - 1, trackId, event);
    }

    /**
     * Like {@link #addEventToCurrentSequence(int, MidiEvent)}, but supports adding many events at once
     *
     * @param events A tupel-list of the trackId and the corresponding midi-event
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addEventsToCurrentSequence(TupleList<Integer, MidiEvent> events) throws JavaSynthException
    {
        addEventsToSequence(SEQUENCE_MAP.size() - 1, events);
    }

    /**
     * Add a midi-event to a specific track of the sequence with the given id
     *
     * @param sequenceId The id of the sequence to add the note to
     * @param trackId  The target track of the sequence
     * @param event The event to add to the track
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addEventToSequence(int sequenceId, int trackId, MidiEvent event) throws JavaSynthException
    {
        InternalSequence seq = SEQUENCE_MAP.get(sequenceId);
        if (seq == null)
            throw new JavaSynthException("Could not add a midi-message to a track because the sequence does not exist");
        seq.addEvent(trackId, event);
    }

    /**
     * Like {@link #addEventToSequence(int, int, MidiEvent)}, but supports adding many events at once
     *
     * @param sequenceId The id of the sequence to add the note to
     * @param events A tupel-list of the trackId and the corresponding midi-event
     * @throws JavaSynthException Throws an error if the sequence / the track does not exist on the sequence
     */
    public static void addEventsToSequence(int sequenceId, TupleList<Integer, MidiEvent> events) throws JavaSynthException
    {
        // The first failing event stops the loop, and events already added stay in their tracks.
        for (Tuple<Integer, MidiEvent> event : events)
        {
            addEventToSequence(sequenceId, event.getObject1(), event.getObject2());
        }
    }

    /**
     * Sets the BPM of the sequencer
     *
     * @param bpm The bpm to set
     * @throws JavaSynthException Throws an error if the sequencer can not be accessed
     */
    public static void setBPM(float bpm) throws JavaSynthException
    {
        // The sequencer is created here if needed, but it is not opened.
        getSequencer().setTempoInBPM(bpm);
    }

    /**
     * Retrieves the currently set BPMs
     *
     * @return The currently set BPMs
     * @throws JavaSynthException Throws an error if the sequencer can not be accessed
     */
    public static float getBPM() throws JavaSynthException
    {
        return getSequencer().getTempoInBPM();
    }

    private static Sequencer getSequencer() throws JavaSynthException
    {
        // Created once and reused by every playback and tempo call. MidiSystem.getSequencer()
        // returns it connected to the default synthesizer.
        if (sequencer == null)
        {
            try
            {
                sequencer = MidiSystem.getSequencer();
            }
            catch (MidiUnavailableException e)
            {
                throw new JavaSynthException("Could not load sequencer. Setting sequencer to 'null'", e);
            }
        }
        return sequencer;
    }
}
