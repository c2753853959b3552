/*
 * Composes MIDI sequences through MidiManager and reads back what landed in each javax Track.
 * MidiManager keeps sequences in a static SEQUENCE_MAP under ids that rise by one, and the latest
 * created sequence is the current one used by the CurrentSequence methods. Tracks are numbered
 * from 0 within each sequence. The last test plays sequences and waits for the sequencer to close
 * on a timer without leaving a non-daemon thread behind.
 */
package io.fi0x.javasynth.midi;

import static io.fi0x.javasynth.SynthProbe.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fi0x.javadatastructures.Tuple;
import io.fi0x.javadatastructures.TupleList;
import io.fi0x.javasynth.JavaSynthException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;

class MidiManagerTest
{
    @SuppressWarnings("unchecked")
    private static Sequence sequence(int id) throws ReflectiveOperationException
    {
        // Reaches the private static map by reflection and unwraps the javax Sequence behind an
        // id.
        return ((Map<Integer, InternalSequence>) field(MidiManager.class, "SEQUENCE_MAP")).get(id).getPlayableSequence();
    }

    /**
     * Each event of the track, other than its end, as "command@tick".
     */
    private static List<String> events(int sequenceId, int trackId) throws ReflectiveOperationException
    {
        // Track ids given to MidiManager index straight into the Sequence's track array.
        Track track = sequence(sequenceId).getTracks()[trackId];
        List<String> events = new ArrayList<>();
        // The bound size() - 1 skips the End of Track meta event, which a javax Track always keeps
        // as its last event.
        for (int i = 0; i < track.size() - 1; i++)
        {
            // The cast holds because these tests add only ShortMessages.
            ShortMessage message = (ShortMessage) track.get(i).getMessage();
            // getCommand drops the channel bits, so a note-on on any channel reads as 144.
            events.add(message.getCommand() + "@" + track.get(i).getTick());
        }
        return events;
    }

    @Test
    void composesSequencesOfTracks() throws Exception
    {
        int first = MidiManager.createNewSequence();
        int second = MidiManager.createNewSequence(96);
        assertEquals(first + 1, second);
        // A sequence created without a resolution gets 24 ticks per quarter note.
        assertEquals(24, sequence(first).getResolution());
        assertEquals(96, sequence(second).getResolution());

        assertEquals(0, MidiManager.createNewTrack(first));
        assertEquals(1, MidiManager.createNewTrack(first));
        // The current sequence is the one created last, `second`, which has no tracks yet, so its
        // first track is 0.
        assertEquals(0, MidiManager.createNewTrackInCurrentSequence());
        // An unknown sequence id gives -1 here rather than an exception.
        assertEquals(-1, MidiManager.createNewTrack(-1));

        // On the current sequence, track 0, channel 0, note 60 at velocity 100 starts at tick 0
        // and lasts 24 ticks, so the note-off falls at tick 24.
        MidiManager.addNoteToCurrentSequence(0, 0, 60, 100, 0, 24);
        MidiManager.addMessageToCurrentSequence(0, new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 90), 30);
        MidiManager.addEventToCurrentSequence(0, new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 5, 0), 40));
        // 144, 128, 176 and 192 are note-on, note-off, control change and program change. All four
        // land in track 0 of `second`, in tick order.
        assertEquals(List.of("144@0", "128@24", "176@30", "192@40"), events(second, 0));
    }

    @Test
    void addsNotesByLength() throws Exception
    {
        int id = MidiManager.createNewSequence();
        int longNote = MidiManager.createNewTrack(id);
        int offOnly = MidiManager.createNewTrack(id);
        int onOnly = MidiManager.createNewTrack(id);

        // Start 10 with length 24 gives a note-on at 10 and a note-off at 10 + 24 = 34.
        MidiManager.addNoteToSequence(id, longNote, 1, 60, 100, 10, 24);
        // A length of 0 adds only a note-off, at the start tick 10.
        MidiManager.addNoteToSequence(id, offOnly, 1, 60, 100, 10, 0);
        // A negative length adds only the note-on.
        MidiManager.addNoteToSequence(id, onOnly, 1, 60, 100, 10, -5);

        assertEquals(List.of("144@10", "128@34"), events(id, longNote));
        assertEquals(List.of("128@10"), events(id, offOnly));
        assertEquals(List.of("144@10"), events(id, onOnly));
    }

    @Test
    void refusesMissingSequencesAndTracks() throws Exception
    {
        int id = MidiManager.createNewSequence();
        MidiManager.createNewTrack(id);
        // Both a sequence id that does not exist and a track index past the one created throw
        // JavaSynthException.
        assertThrows(JavaSynthException.class, () -> MidiManager.addNoteToSequence(id + 1000, 0, 0, 60, 100, 0, 24));
        assertThrows(JavaSynthException.class, () -> MidiManager.addNoteToSequence(id, 1, 0, 60, 100, 0, 24));
    }

    @Test
    void addsListsOfMessagesAndEventsToTheirTracks() throws Exception
    {
        int id = MidiManager.createNewSequence();
        int first = MidiManager.createNewTrack(id);
        int second = MidiManager.createNewTrack(id);

        // Each tuple pairs a track id with a message, so one call can fill several tracks, all at
        // tick 12.
        TupleList<Integer, MidiMessage> messages = new TupleList<>();
        messages.add(new Tuple<>(first, new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100)));
        messages.add(new Tuple<>(second, new ShortMessage(ShortMessage.NOTE_OFF, 1, 64, 0)));
        MidiManager.addMessagesToSequence(id, messages, 12);

        TupleList<Integer, MidiEvent> events = new TupleList<>();
        events.add(new Tuple<>(second, new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 64, 100), 20)));
        // The current sequence is `id`, the latest created, so this event joins the note-off
        // already in its second track.
        MidiManager.addEventsToCurrentSequence(events);

        assertEquals(List.of("144@12"), events(id, first));
        assertEquals(List.of("128@12", "144@20"), events(id, second));
    }

    @Test
    void playsTheCurrentSequenceAndClosesAfterItsLength() throws Exception
    {
        int earlier = MidiManager.createNewSequence();
        MidiManager.createNewTrack(earlier);
        // The earlier sequence lasts only 6 ticks against 48 in the current one, so the close
        // scheduled for it is due first.
        MidiManager.addNoteToSequence(earlier, 0, 0, 64, 100, 0, 6);
        int id = MidiManager.createNewSequence();
        MidiManager.createNewTrackInCurrentSequence();
        MidiManager.addNoteToCurrentSequence(0, 0, 60, 100, 0, 48);
        MidiManager.playSequence(earlier);
        MidiManager.playCurrentSequence();

        Sequencer sequencer = (Sequencer) field(MidiManager.class, "sequencer");
        assertTrue(sequencer.isRunning());
        // The sequencer ends up holding the current sequence, not the earlier one.
        assertSame(sequence(id), sequencer.getSequence());
        // The close pending from the earlier, shorter playback leaves this one playing.
        Thread.sleep(300);
        assertTrue(sequencer.isRunning());
        // Polls for up to five seconds until both the sequencer is closed and the closing timer
        // thread has ended.
        for (int i = 0; i < 500 && (sequencer.isOpen() || closingTimerAlive()); i++)
            Thread.sleep(10);
        assertFalse(sequencer.isOpen());
        // The timer that closed the sequencer must not keep the program running.
        assertFalse(closingTimerAlive());
    }

    private static boolean closingTimerAlive()
    {
        // java.util.Timer names its threads "Timer-" plus a number, and a non-daemon one would
        // keep the JVM running after main returns.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon());
    }

    @Test
    void setsTheTempo() throws Exception
    {
        MidiManager.setBPM(140);
        // The tolerance of 0.01 allows for floating-point rounding of the tempo.
        assertEquals(140, MidiManager.getBPM(), 0.01);
    }
}
