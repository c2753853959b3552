import io.fi0x.javasynth.midi.Channel;
import io.fi0x.javasynth.midi.MidiManager;

/**
 * Plays one note on a channel, then composes a short melody and plays it as a sequence.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        Channel piano = Channel.get(0);
        piano.setProgram(0);
        System.out.println("Playing middle C on channel 0");
        piano.noteOn(60, 100);
        Thread.sleep(500);
        piano.noteOff(60);

        int sequence = MidiManager.createNewSequence();
        int track = MidiManager.createNewTrack(sequence);
        int[] melody = {60, 62, 64, 65, 67};
        for (int beat = 0; beat < melody.length; beat++)
            MidiManager.addNoteToSequence(sequence, track, 0, melody[beat], 100, beat * 24, 24);
        System.out.println("Playing a sequence of " + melody.length + " notes at " + MidiManager.getBPM() + " BPM");
        // The program ends once the sequence has played.
        MidiManager.playSequence(sequence);
    }
}
