/*
 * Runs the library's own Test main with standard output captured, and checks that it prints
 * nothing but the number of instruments loaded into the MidiSystem synthesizer, followed by one
 * line separator.
 */
package io.fi0x.javasynth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.sound.midi.MidiSystem;

import org.junit.jupiter.api.Test;

class TestTest
{
    @Test
    void printsTheLoadedInstrumentCount() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try
        {
            // The name is fully qualified because the simple name Test means the JUnit annotation
            // here.
            io.fi0x.javasynth.Test.main(new String[0]);
        }
        finally
        {
            // Restored in finally, so later tests print to the console even if main throws.
            System.setOut(console);
        }
        assertEquals(MidiSystem.getSynthesizer().getLoadedInstruments().length + System.lineSeparator(), out.toString());
    }
}
