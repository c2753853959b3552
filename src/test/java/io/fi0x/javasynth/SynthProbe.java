package io.fi0x.javasynth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.Synthesizer;
import javax.sound.midi.VoiceStatus;

/**
 * Looks into the synthesizer that a class drives, so tests can see what reached its channels.
 */
public class SynthProbe
{
    /**
     * @param owner A class for a static field, else the object holding the field
     */
    public static Object field(Object owner, String name) throws ReflectiveOperationException
    {
        Class<?> type = owner instanceof Class<?> c ? c : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Waits up to two seconds until exactly the given notes sound on the channel.
     */
    public static void awaitNotes(Synthesizer synthesizer, int channel, Integer... notes) throws InterruptedException
    {
        Set<Integer> expected = Set.of(notes);
        Set<Integer> sounding = null;
        for (int i = 0; i < 200 && !expected.equals(sounding); i++)
        {
            Thread.sleep(i == 0 ? 0 : 10);
            sounding = new TreeSet<>();
            for (VoiceStatus voice : synthesizer.getVoiceStatus())
                if (voice.active && voice.channel == channel)
                    sounding.add(voice.note);
        }
        assertEquals(expected, sounding);
    }
}
