package io.fi0x.javasynth.midi;

import io.fi0x.javasynth.JavaSynthException;

import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

/**
 * Internal helper class. Manages an internally stored midi-sequence and its tracks.
 */
class InternalSequence
{
    private final Sequence sequence;

    /**
     * Track ids are 0..n-1 in creation order. Each new track is keyed by the size before
     * insertion, and no track is ever removed.
     */
    private final Map<Integer, Track> TRACK_MAP = new TreeMap<>();

    /**
     * Creates a new MidiSequence with an empty sequence and no tracks.
     *
     * @throws InvalidMidiDataException Throws an error if the format could not be evaluated.
     */
    InternalSequence() throws InvalidMidiDataException
    {
        // PPQ timing with 24 ticks per quarter note, so tick 48 is the start of the third beat.
        this.sequence = new Sequence(Sequence.PPQ, 24);
    }

    /**
     * Creates a new MidiSequence with an empty sequence and no tracks.
     *
     * @param ticksPerBeat The number of ticks to set as beat-count
     * @throws InvalidMidiDataException Throws an error if the format could not be evaluated.
     */
    InternalSequence(int ticksPerBeat) throws InvalidMidiDataException
    {
        this.sequence = new Sequence(Sequence.PPQ, ticksPerBeat);
    }

    /**
     * Create a new track on this sequence
     *
     * @return The track-id of the newly created track
     */
    int newTrack()
    {
        Track track = sequence.createTrack();
        // Must run before the return line, which relies on the size having grown by one.
        TRACK_MAP.put(TRACK_MAP.size(), track);
        return TRACK_MAP.size() - 1;
    }

    /**
     * Retrieve the playable sequence from this internal sequence
     *
     * @return The playable sequence from this internal sequence
     */
    Sequence getPlayableSequence()
    {
        return sequence;
    }

    /**
     * Adds a new MidiEvent to a track
     *
     * @param trackId The track-id to add the event to
     * @param event   The event to add to the track
     * @throws JavaSynthException Throws an error if the track does not exist on this sequence
     */
    void addEvent(int trackId, MidiEvent event) throws JavaSynthException
    {
        Track track = TRACK_MAP.get(trackId);
        if (track == null)
            throw new JavaSynthException("Could not add a MidiEvent to the desired track inside of a sequence.");
        // Track.add does not add an event that is already in the track.
        track.add(event);
    }
}
