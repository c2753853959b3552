/*
 * Exercises midi.Channel, reading its package-visible static synthesizer directly. Each test uses
 * its own channel index, so notes, program, mute or bend left over from one test cannot disturb
 * another. Note checks poll the synthesizer's voices through SynthProbe.awaitNotes.
 */
package io.fi0x.javasynth.midi;

import static io.fi0x.javasynth.SynthProbe.awaitNotes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.midi.Patch;
import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.Test;

class ChannelTest
{
    @Test
    void playsAndStopsNotesOnOneCachedChannel() throws Exception
    {
        Channel channel = Channel.get(1);
        assertSame(channel, Channel.get(1));

        channel.noteOn(60, 90);
        channel.noteOn(62, 90);
        channel.noteOn(64, 90);
        // Note-ons reach the synthesizer asynchronously, so the voices are polled for up to two
        // seconds.
        awaitNotes(Channel.synthesizer, 1, 60, 62, 64);
        channel.noteOff(60);
        // Stopping with a release velocity of 40 still ends note 62, leaving only 64.
        channel.noteOff(62, 40);
        awaitNotes(Channel.synthesizer, 1, 64);
        channel.allNotesOff();
        // No notes given means the check waits until channel 1 has no active voice.
        awaitNotes(Channel.synthesizer, 1);
    }

    @Test
    void choosesTheInstrument() throws Exception
    {
        Channel channel = Channel.get(2);
        channel.setProgram(17);
        assertEquals(17, channel.getProgram());
        channel.setProgram(0, 33);
        assertEquals(33, channel.getProgram());
        channel.setProgram(new Patch(0, 48));
        assertEquals(48, channel.getProgram());
    }

    @Test
    void mutesAndBendsThePitch() throws Exception
    {
        Channel channel = Channel.get(3);
        channel.mute();
        // The mute flag is read from the synthesizer's own channel 3, which shows that
        // Channel.get(3) drives that channel.
        assertTrue(Channel.synthesizer.getChannels()[3].getMute());
        channel.unmute();
        assertFalse(Channel.synthesizer.getChannels()[3].getMute());

        channel.setPitchBend(1000);
        assertEquals(1000, channel.getPitchBend());
        channel.resetPitchBend();
        assertEquals(8192, channel.getPitchBend());
    }

    @Test
    void reportsTheSynthesizer() throws Exception
    {
        assertEquals(16, Channel.getChannelCount());
        assertSame(Channel.get(9), Channel.getDrumKit());

        // A program change sent straight to the receiver, with timestamp -1 (none), reaches the
        // same synthesizer, so Channel.get(4) reports program 25.
        Channel.getSynthReceiver().send(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 4, 25, 0), -1);
        assertEquals(25, Channel.get(4).getProgram());
    }

    @Test
    void realisticNotesKeepABendNearTheCentre() throws Exception
    {
        Channel channel = Channel.get(5);
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int i = 0; i < 3000; i++)
        {
            // With the third argument true, each note-on moves the pitch bend. Over 3000 tries the
            // bend stays between 8092 and 8292, the centre 8192 plus or minus 100, and reaches
            // both ends.
            channel.noteOn(60, 100, true);
            lowest = Math.min(lowest, channel.getPitchBend());
            highest = Math.max(highest, channel.getPitchBend());
        }
        // Stops the 3000 overlapping notes before the wait below.
        channel.allNotesOff();
        // Lets the many voices fade, so later tests find free voices again.
        awaitNotes(Channel.synthesizer, 5);
        assertEquals(8092, lowest);
        assertEquals(8292, highest);
    }
}
