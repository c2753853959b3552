/*
 * Checks that the top-level Channel hands out one cached object per index, with index 9 as the
 * drum kit among 16 channels, and that its calls reach the synthesizer. The test reads the private
 * static synthesizer and the wrapped channel through the probe, then asserts on voice status,
 * program, mute flag and pitch bend.
 */
package io.fi0x.javasynth;

import static io.fi0x.javasynth.SynthProbe.awaitNotes;
import static io.fi0x.javasynth.SynthProbe.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.Patch;
import javax.sound.midi.Synthesizer;

import org.junit.jupiter.api.Test;

class ChannelTest
{
    @Test
    void drivesOneCachedChannelOfTheSynthesizer() throws Exception
    {
        Channel channel = Channel.get(2);
        assertSame(channel, Channel.get(2));
        assertSame(Channel.get(9), Channel.getDrumKit());
        assertEquals(16, Channel.getChannelCount());
        // The static synthesizer is what awaitNotes polls, so note checks see what the synthesizer
        // actually plays rather than what Channel reports.
        Synthesizer synthesizer = (Synthesizer) field(Channel.class, "synthesizer");

        channel.noteOn(60, 90);
        channel.noteOn(62, 90);
        channel.noteOn(64, 90);
        awaitNotes(synthesizer, 2, 60, 62, 64);
        channel.noteOff(60);
        // A release velocity of 40 still stops note 62, leaving only 64 sounding.
        channel.noteOff(62, 40);
        awaitNotes(synthesizer, 2, 64);
        channel.allNotesOff();
        // No notes given means the check waits until no voice on channel 2 is active.
        awaitNotes(synthesizer, 2);

        channel.setProgram(17);
        assertEquals(17, channel.getProgram());
        // Bank 0, program 33; getProgram reports only the program number.
        channel.setProgram(0, 33);
        assertEquals(33, channel.getProgram());
        channel.setProgram(new Patch(0, 48));
        assertEquals(48, channel.getProgram());

        MidiChannel midiChannel = (MidiChannel) field(channel, "midiChannel");
        channel.mute();
        assertTrue(midiChannel.getMute());
        channel.unmute();
        assertFalse(midiChannel.getMute());
        channel.setPitchBend(1000);
        assertEquals(1000, channel.getPitchBend());
        channel.resetPitchBend();
        // 8192 is the centre of the 14-bit MIDI pitch-bend range (0 to 16383), so a reset returns
        // there from 1000.
        assertEquals(8192, channel.getPitchBend());
    }
}
