/*
 * Stores clips in the static AudioPool and plays them back. A clip stored under an enum constant
 * is found by the constant and by its name alike. Replaying a finished clip starts it from the
 * beginning again. Storing a second clip under a name already used throws JavaSynthException and
 * keeps the first.
 */
package io.fi0x.javasynth.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.fi0x.javasynth.JavaSynthException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.junit.jupiter.api.Test;

class AudioPoolTest
{
    private enum Sound
    {
        BEEP
    }

    @Test
    void storesAndPlaysAClipByEnumOrName() throws Exception
    {
        Clip clip = AudioSystem.getClip();
        // At 8000 Hz with 8-bit mono samples, one byte is one frame, so 800 zero bytes make an
        // 800-frame clip of 0.1 seconds.
        clip.open(new AudioFormat(8000, 8, 1, true, false), new byte[800], 0, 800);
        // The key is the enum constant, while the lookup below uses the string "BEEP".
        AudioPool.storeClip(Sound.BEEP, clip);
        assertSame(clip, AudioPool.getClip("BEEP"));
        assertSame(clip, AudioPool.getClip(Sound.BEEP));

        AudioPool.play(Sound.BEEP);
        // Polls for up to two seconds until play has started moving the clip.
        for (int i = 0; i < 200 && clip.getFramePosition() == 0; i++)
            Thread.sleep(10);
        assertTrue(clip.getFramePosition() > 0);

        // Once played to its end, the clip starts from the beginning again.
        for (int i = 0; i < 200 && clip.isActive(); i++)
            Thread.sleep(10);
        // A clip that has played out rests at its last frame, 800.
        assertEquals(800, clip.getFramePosition());
        AudioPool.play("BEEP");
        // Had play not rewound the clip, the position would have stayed at 800.
        assertTrue(clip.getFramePosition() < 800);
        clip.close();
    }

    @Test
    void keepsTheFirstClipStoredUnderAName() throws Exception
    {
        Clip first = AudioSystem.getClip();
        AudioPool.storeClip("twice", first);
        // The second clip is rejected, so the lookup below still returns the first one.
        assertThrows(JavaSynthException.class, () -> AudioPool.storeClip("twice", AudioSystem.getClip()));
        assertSame(first, AudioPool.getClip("twice"));
    }
}
