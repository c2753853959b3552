package io.fi0x.javasynth.audio;

import io.fi0x.javasynth.JavaSynthException;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.Clip;

/**
 * Storage for audio clips that are used in a program.
 */
public class AudioPool
{
    /**
     * One map for the whole program, keyed by name. The enum overloads use name(), so an enum
     * constant and a string equal to its name share one entry.
     */
    private static final Map<String, Clip> CLIPS = new HashMap<>();

    private AudioPool()
    {
    }

    /**
     * Add a new audio clip to the storage
     *
     * @param clipName  The name tag to differentiate between audio samples
     * @param audioClip The audio clip to store
     * @throws JavaSynthException Throws an error is another clip was already stored with the same name-tag
     */
    public static void storeClip(String clipName, Clip audioClip) throws JavaSynthException
    {
        // A name can be stored only once. A second store throws and keeps the first clip.
        if (CLIPS.containsKey(clipName))
            throw new JavaSynthException("Saving clip '" + clipName + "', but another clip with the same name was already stored.");
        CLIPS.put(clipName, audioClip);
    }

    /**
     * Add a new audio clip to the storage
     *
     * @param clipName  The name tag to differentiate between audio samples
     * @param audioClip The audio clip to store
     * @throws JavaSynthException Throws an error is another clip was already stored with the same name-tag
     */
    public static void storeClip(Enum<?> clipName, Clip audioClip) throws JavaSynthException
    {
        storeClip(clipName.name(), audioClip);
    }

    /**
     * Retrieve the audio clip with the given name-tag
     *
     * @param clipName The name tag of the audio clip
     * @return The audio clip corresponding to the given name-tag
     */
    public static Clip getClip(String clipName)
    {
        return CLIPS.get(clipName);
    }

    /**
     * Retrieve the audio clip with the given name-tag
     *
     * @param clipName The name tag of the audio clip
     * @return The audio clip corresponding to the given name-tag
     */
    public static Clip getClip(Enum<?> clipName)
    {
        return getClip(clipName.name());
    }

    /**
     * Play the audio clip with the given name-tag
     *
     * @param clipName The name tag of the audio clip
     */
    public static void play(String clipName)
    {
        // The name must already be stored, or get returns null and the call fails. A clip that
        // played to its end is rewound, so it sounds again. Otherwise start() continues from the
        // clip's current position.
        Clip clip = CLIPS.get(clipName);
        if (clip.getFramePosition() >= clip.getFrameLength())
            clip.setFramePosition(0);
        clip.start();
    }

    /**
     * Play the audio clip with the given name-tag
     *
     * @param clipName The name tag of the audio clip
     */
    public static void play(Enum<?> clipName)
    {
        play(clipName.name());
    }
}
