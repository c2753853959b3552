/*
 * Checks that SynthManager.getSynth(instrument) reserves the next free channel from
 * ChannelManager, loads the instrument into the synthesizer and sets that channel's program to the
 * instrument's. Notes played through the returned SynthChannel then sound on that channel.
 */
package io.fi0x.javasynth.synths;

import static io.fi0x.javasynth.SynthProbe.awaitNotes;
import static io.fi0x.javasynth.SynthProbe.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;

import org.junit.jupiter.api.Test;

class SynthManagerTest
{
    @Test
    void givesASynthOnTheNextFreeChannel() throws Exception
    {
        // Reserving and then freeing a channel shows which one getSynth will take next.
        int channel = ChannelManager.getFreeChannel();
        ChannelManager.freeChannel(channel);
        Instrument instrument = SynthManager.getSynth().getDefaultSoundbank().getInstruments()[40];
        SynthManager.getSynth().unloadInstrument(instrument);
        // Setting program 0 beforehand makes the program check after getSynth meaningful.
        SynthManager.getSynth().getChannels()[channel].programChange(0);

        SynthChannel synth = SynthManager.getSynth(instrument);
        try
        {
            assertTrue(List.of(SynthManager.getSynth().getLoadedInstruments()).contains(instrument));
            assertEquals(instrument.getPatch().getProgram(), ((MidiChannel) field(synth, "midiChannel")).getProgram());
            synth.turnNoteOn(70, 100);
            awaitNotes(SynthManager.getSynth(), channel, 70);
            synth.turnNoteOff(70);
            awaitNotes(SynthManager.getSynth(), channel);
        }
        finally
        {
            // Frees the channel that getSynth reserved, even if an assertion fails.
            ChannelManager.freeChannel(channel);
        }
    }
}
