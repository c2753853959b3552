/*
 * Prints how many instruments the default synthesizer reports as loaded, without opening it first.
 */
package io.fi0x.javasynth;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

public class Test
{
    public static void main(String[] args) throws MidiUnavailableException
    {
        int length = MidiSystem.getSynthesizer().getLoadedInstruments().length;
        System.out.println(length);
    }
}
