/*
 * Drives SynthChannel against the shared synthesizer, with channels 11, 12 and 13 kept apart so
 * tests do not disturb each other. A new SynthChannel resets its channel's program to 0. playNote
 * blocks for the note's length. sendMidiCommand applies a message to the SynthChannel's own
 * channel whatever channel the message names. Stepping through instruments wraps between programs
 * 0 and 127, while out-of-range programs are ignored.
 */
package io.fi0x.javasynth.synths;

import static io.fi0x.javasynth.SynthProbe.awaitNotes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.Patch;
import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.Test;

class SynthChannelTest
{
    @Test
    void playsNotesOnItsChannel() throws Exception
    {
        MidiChannel channel = SynthManager.getSynth().getChannels()[11];
        // Program 9 is set before construction so that the check below shows the constructor
        // resetting it to 0.
        channel.programChange(9);
        SynthChannel synth = new SynthChannel(11);
        assertEquals(0, channel.getProgram());

        // playNote holds the note for 300 ms and returns only then, so it runs on its own thread
        // while the note is checked.
        Thread player = new Thread(() -> synth.playNote(62, 100, 300));
        player.start();
        awaitNotes(SynthManager.getSynth(), 11, 62);
        player.join();
        // After join the note has ended, so the channel falls silent.
        awaitNotes(SynthManager.getSynth(), 11);

        synth.turnNoteOn(64, 100);
        synth.mute(true);
        assertTrue(channel.getMute());
        // Muting silences the note that is still on, leaving no active voice.
        awaitNotes(SynthManager.getSynth(), 11);
        synth.mute(false);
        assertFalse(channel.getMute());

        synth.setProgram(20);
        assertEquals(20, channel.getProgram());
        synth.setProgram(new Patch(0, 30));
        assertEquals(30, channel.getProgram());
    }

    @Test
    void decodesMidiCommandsForItsOwnChannel() throws Exception
    {
        MidiChannel channel = SynthManager.getSynth().getChannels()[12];
        SynthChannel synth = new SynthChannel(12);

        // The message names channel 0, but the note sounds on channel 12.
        synth.sendMidiCommand(new ShortMessage(ShortMessage.NOTE_ON, 0, 61, 100));
        awaitNotes(SynthManager.getSynth(), 12, 61);
        synth.sendMidiCommand(new ShortMessage(ShortMessage.POLY_PRESSURE, 0, 61, 50));
        assertEquals(50, channel.getPolyPressure(61));
        synth.sendMidiCommand(new ShortMessage(ShortMessage.NOTE_OFF, 0, 61, 0));
        awaitNotes(SynthManager.getSynth(), 12);

        // The message names channel 3, yet controller 7 of channel 12 changes.
        synth.sendMidiCommand(new ShortMessage(ShortMessage.CONTROL_CHANGE, 3, 7, 55));
        assertEquals(55, channel.getController(7));
        synth.sendMidiCommand(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 3, 42, 0));
        assertEquals(42, channel.getProgram());
        synth.sendMidiCommand(new ShortMessage(ShortMessage.CHANNEL_PRESSURE, 3, 66, 0));
        assertEquals(66, channel.getChannelPressure());
        // Low 7 bits first, then the high 7 bits: (0x41 << 7) | 0x05
        synth.sendMidiCommand(new ShortMessage(ShortMessage.PITCH_BEND, 3, 0x05, 0x41));
        assertEquals(8325, channel.getPitchBend());
    }

    @Test
    void stepsThroughTheSoundbankAndWraps()
    {
        MidiChannel channel = SynthManager.getSynth().getChannels()[13];
        SynthChannel synth = new SynthChannel(13);

        // Stepping back from program 0 wraps to 127.
        synth.previousInstrument();
        assertEquals(127, channel.getProgram());
        // Stepping forward from 127 wraps to 0.
        synth.nextInstrument();
        assertEquals(0, channel.getProgram());
        synth.nextInstrument();
        assertEquals(1, channel.getProgram());

        synth.setInstrument(200);
        synth.setInstrument(-1);
        // Programs 200 and -1 are out of range and leave program 1 in place.
        assertEquals(1, channel.getProgram());
        synth.setInstrument(5);
        assertEquals(5, channel.getProgram());
    }
}
